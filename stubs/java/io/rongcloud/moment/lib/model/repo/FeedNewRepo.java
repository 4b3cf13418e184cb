// Stand-in for the moments client's FeedNewRepo: whether others posted feeds after the last one seen.
package io.rongcloud.moment.lib.model.repo;

public class FeedNewRepo {
    private boolean hasNew;
    private String userId;

    public FeedNewRepo(boolean hasNew, String userId) {
        this.hasNew = hasNew;
        this.userId = userId;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    /** Author of the newest feed, or null. */
    public String getUserId() {
        return userId;
    }
}
