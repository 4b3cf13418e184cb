// Stand-in for the enterprise library's FriendInfo: a friend of the current user.
package cn.rongcloud.rce.lib.model;

public class FriendInfo {
    private final String id;
    private final String name;
    private final String tel;
    private final FriendStatus status;

    public FriendInfo(String id, String name, String tel, FriendStatus status) {
        this.id = id;
        this.name = name;
        this.tel = tel;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public FriendStatus getStatus() {
        return status;
    }
}
