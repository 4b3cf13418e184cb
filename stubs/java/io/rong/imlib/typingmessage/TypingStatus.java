// Stand-in for the chat SDK's TypingStatus: who is typing which kind of message (its objectName) since when.
package io.rong.imlib.typingmessage;

public class TypingStatus {

    private final String userId;
    private final String typingContentType;
    private final long sentTime;

    public TypingStatus(String userId, String typingContentType, long sentTime) {
        this.userId = userId;
        this.typingContentType = typingContentType;
        this.sentTime = sentTime;
    }

    public String getUserId() {
        return userId;
    }

    /** The objectName of what is being typed, e.g. "RC:TxtMsg" or "RC:VcMsg". */
    public String getTypingContentType() {
        return typingContentType;
    }

    public long getSentTime() {
        return sentTime;
    }
}
