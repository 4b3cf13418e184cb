// Stand-in for the moments client's CommentRepo: one comment of a feed.
package io.rongcloud.moment.lib.model.repo;

public class CommentRepo {
    private String commentId;
    private String feedId;
    private String userId;
    private String replyTo;
    private String content;
    private long createDt;

    public CommentRepo(String commentId, String feedId, String userId, String replyTo, String content, long createDt) {
        this.commentId = commentId;
        this.feedId = feedId;
        this.userId = userId;
        this.replyTo = replyTo;
        this.content = content;
        this.createDt = createDt;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getUserId() {
        return userId;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDt() {
        return createDt;
    }
}
