// Stand-in for the moments client's LikeRepo: one like of a feed.
package io.rongcloud.moment.lib.model.repo;

public class LikeRepo {
    private String userId;
    private long createDt;

    public LikeRepo(String userId, long createDt) {
        this.userId = userId;
        this.createDt = createDt;
    }

    public String getUserId() {
        return userId;
    }

    public long getCreateDt() {
        return createDt;
    }
}
