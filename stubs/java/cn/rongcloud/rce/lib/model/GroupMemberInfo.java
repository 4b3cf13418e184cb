// Stand-in for the enterprise library's GroupMemberInfo: one member of a group with nickname and mute list state.
package cn.rongcloud.rce.lib.model;

import cn.rongcloud.rce.lib.GroupTask;
import stubstore.Store;

public class GroupMemberInfo {
    private String groupId;
    private String memberId;
    private String name;
    private String nickName;
    private String portraitUrl;
    private GroupTask.GroupMemberMuteStatus memberMuteStatus;

    public static GroupMemberInfo fromStore(Store.Group g, String memberId) {
        GroupMemberInfo m = new GroupMemberInfo();
        m.groupId = g.id;
        m.memberId = memberId;
        Store.User u = Store.get().user(memberId);
        m.name = u == null ? memberId : u.name;
        m.portraitUrl = u == null ? null : u.portraitUrl;
        m.nickName = g.nicknames.get(memberId);
        if (g.muteWhitelist.contains(memberId)) {
            m.memberMuteStatus = GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST;
        } else if (g.muteBlacklist.contains(memberId)) {
            m.memberMuteStatus = GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST;
        } else {
            m.memberMuteStatus = GroupTask.GroupMemberMuteStatus.NORMAL;
        }
        return m;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public GroupTask.GroupMemberMuteStatus getMemberMuteStatus() {
        return memberMuteStatus;
    }
}
