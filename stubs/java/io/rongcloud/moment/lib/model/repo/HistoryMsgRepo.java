// Stand-in for the moments client's HistoryMsgRepo: one notice about a comment or like on my feeds.
package io.rongcloud.moment.lib.model.repo;

public class HistoryMsgRepo {
    private String msgId;
    private int type;
    private String userId;
    private String feedId;
    private long createDt;
    private int status;
    private String commentContent;
    private String replyTo;

    public HistoryMsgRepo(String msgId, int type, String userId, String feedId, long createDt, int status,
                          String commentContent, String replyTo) {
        this.msgId = msgId;
        this.type = type;
        this.userId = userId;
        this.feedId = feedId;
        this.createDt = createDt;
        this.status = status;
        this.commentContent = commentContent;
        this.replyTo = replyTo;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getFeedId() {
        return feedId;
    }

    public long getCreateDt() {
        return createDt;
    }

    public int getStatus() {
        return status;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getReplyTo() {
        return replyTo;
    }
}
