// Stand-in for the moments client's UnreadCountRepo: number of unread moments notices.
package io.rongcloud.moment.lib.model.repo;

public class UnreadCountRepo {
    private int count;

    public UnreadCountRepo(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
