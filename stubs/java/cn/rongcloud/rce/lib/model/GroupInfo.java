// Stand-in for the enterprise library's GroupInfo: a group of the store as the server describes it.
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.GroupTask;
import stubstore.Store;

public class GroupInfo {
    public enum GroupType {
        ALL,
        COMPANY,
        DEPARTMENT,
        CUSTOM;

        public static GroupType fromName(String name) {
            if (name != null) {
                for (GroupType t : values()) {
                    if (t.name().equalsIgnoreCase(name)) {
                        return t;
                    }
                }
            }
            return CUSTOM;
        }
    }

    private String id;
    private String name;
    private String portraitUrl;
    private String managerId;
    private int memberCnt;
    private GroupType type;
    private String organizationId;
    private String departId;
    private GroupTask.GroupStatus groupStatus;
    private GroupTask.GroupMuteStatus groupMuteStatus;
    private List<GroupMemberInfo> members = new ArrayList<>();

    public static GroupInfo fromStore(Store.Group g) {
        GroupInfo info = new GroupInfo();
        info.id = g.id;
        info.name = g.name;
        info.portraitUrl = g.portraitUrl;
        info.managerId = g.creatorId;
        info.memberCnt = g.memberIds.size();
        info.type = GroupType.fromName(g.type);
        info.departId = g.departmentId;
        Store.Department d = g.departmentId == null ? null : Store.get().department(g.departmentId);
        info.organizationId = d != null ? d.companyId : null;
        info.groupStatus = g.dismissed ? GroupTask.GroupStatus.DISMISS : GroupTask.GroupStatus.NORMAL;
        info.groupMuteStatus = g.mute ? GroupTask.GroupMuteStatus.MUTE_ON : GroupTask.GroupMuteStatus.MUTE_OFF;
        for (String memberId : g.memberIds) {
            info.members.add(GroupMemberInfo.fromStore(g, memberId));
        }
        return info;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    /** The owner of the group. */
    public String getManagerId() {
        return managerId;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public GroupType getType() {
        return type;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getDepartId() {
        return departId;
    }

    public GroupTask.GroupStatus getGroupStatus() {
        return groupStatus;
    }

    public GroupTask.GroupMuteStatus getGroupMuteStatus() {
        return groupMuteStatus;
    }

    public List<GroupMemberInfo> getMembers() {
        return members;
    }
}
