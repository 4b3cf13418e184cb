// Stand-in for the moments client's FeedRepo: a feed with its comments and likes.
package io.rongcloud.moment.lib.model.repo;

import io.rongcloud.moment.lib.model.FeedContent;

import java.util.ArrayList;
import java.util.List;

public class FeedRepo {
    private String feedId;
    private String userId;
    private int feedType;
    private long createDt;
    private FeedContent contentBean;
    private List<CommentRepo> comments = new ArrayList<>();
    private List<LikeRepo> likes = new ArrayList<>();

    public FeedRepo(String feedId, String userId, int feedType, long createDt, FeedContent contentBean,
                    List<CommentRepo> comments, List<LikeRepo> likes) {
        this.feedId = feedId;
        this.userId = userId;
        this.feedType = feedType;
        this.createDt = createDt;
        this.contentBean = contentBean;
        if (comments != null) {
            this.comments = comments;
        }
        if (likes != null) {
            this.likes = likes;
        }
    }

    public String getFeedId() {
        return feedId;
    }

    public String getUserId() {
        return userId;
    }

    public int getFeedType() {
        return feedType;
    }

    public long getCreateDt() {
        return createDt;
    }

    public FeedContent getContentBean() {
        return contentBean;
    }

    public List<CommentRepo> getComments() {
        return comments;
    }

    public List<LikeRepo> getLikes() {
        return likes;
    }

    public boolean isLikedBy(String userId) {
        for (LikeRepo like : likes) {
            if (like.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
