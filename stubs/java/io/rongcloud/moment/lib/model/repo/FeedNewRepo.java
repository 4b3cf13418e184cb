// Stand-in for the moments client's FeedNewRepo: whether others posted feeds after the last one seen.
package io.rongcloud.moment.lib.model.repo;

public class FeedNewRepo {
    private boolean hasNew;

    public FeedNewRepo(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public boolean isHasNew() {
        return hasNew;
    }
}
