// Stand-in for the remote-desktop SDK's UserItem: one participant of a desktop session.
package com.oray.sunlogin.plugin.remotedesktop;

public class UserItem {
    /** usertype of the controlled desktop's console. */
    public static final int TYPE_CONSOLE = 1;
    /** usertype of a controlling terminal. */
    public static final int TYPE_TERMINAL = 2;

    private final int userid;
    private final int usertype;

    public UserItem(int userid, int usertype) {
        this.userid = userid;
        this.usertype = usertype;
    }

    public int getUserid() {
        return userid;
    }

    public int getUsertype() {
        return usertype;
    }
}
