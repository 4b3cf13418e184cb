// Stand-in for the moments client's UnreadCountRepo: number of unread moments notices.
package io.rongcloud.moment.lib.model.repo;

public class UnreadCountRepo {
    private int count;
    private String userId;

    public UnreadCountRepo(int count, String userId) {
        this.count = count;
        this.userId = userId;
    }

    public int getCount() {
        return count;
    }

    /** Sender of the newest unread notice, or null. */
    public String getUserId() {
        return userId;
    }
}
