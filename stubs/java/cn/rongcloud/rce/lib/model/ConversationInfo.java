// Stand-in for the enterprise library's ConversationInfo: the server-side top/mute settings of a conversation.
package cn.rongcloud.rce.lib.model;

public class ConversationInfo {
    private final int conversationType;
    private final String targetId;
    private final boolean top;
    private final boolean mute;

    public ConversationInfo(int conversationType, String targetId, boolean top, boolean mute) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.top = top;
        this.mute = mute;
    }

    /** The chat SDK's ConversationType value. */
    public int getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isMute() {
        return mute;
    }
}
