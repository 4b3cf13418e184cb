// Stand-in for the enterprise library's FriendRelationship: whether the current user and another are friends.
package cn.rongcloud.rce.lib.model;

public class FriendRelationship {
    private final String userId;
    private final FriendStatus status;

    public FriendRelationship(String userId, FriendStatus status) {
        this.userId = userId;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isFriend() {
        return status == FriendStatus.ACCEPTED;
    }

    public FriendStatus getStatus() {
        return status;
    }
}
