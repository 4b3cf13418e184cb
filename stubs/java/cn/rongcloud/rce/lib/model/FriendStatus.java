// Stand-in for the enterprise library's FriendStatus: the state of a friendship.
package cn.rongcloud.rce.lib.model;

public enum FriendStatus {
    NONE,
    INVITED,
    ACCEPTED
}
