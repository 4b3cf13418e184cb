// Stand-in for the enterprise library's GroupSingleMemberInfo: whether a user is in a group, and the nickname there.
package cn.rongcloud.rce.lib.model;

public class GroupSingleMemberInfo {
    public enum GroupMemberStatus {
        MEMBER,
        GROUP_DISMISSED
    }

    private final String groupId;
    private final String userId;
    private final String nickName;
    private final GroupMemberStatus status;

    public GroupSingleMemberInfo(String groupId, String userId, String nickName, GroupMemberStatus status) {
        this.groupId = groupId;
        this.userId = userId;
        this.nickName = nickName;
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public GroupMemberStatus getStatus() {
        return status;
    }
}
