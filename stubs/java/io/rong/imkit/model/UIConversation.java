// Stand-in for the chat SDK's UIConversation: a conversation as one row of the conversation list shows it.
package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private Uri portrait;
    private String senderId;
    private String senderName;
    private MessageContent messageContent;
    private int latestMessageId;
    private long sentTime;
    private int unreadCount;
    private boolean top;
    private Conversation.ConversationNotificationStatus notificationStatus =
            Conversation.ConversationNotificationStatus.NOTIFY;
    private Message.SentStatus sentStatus;
    private String draft;
    private String extra;
    private boolean mentioned;
    private Spannable content;

    public static UIConversation obtain(Context context, Conversation conversation) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.targetId = conversation.getTargetId();
        ui.update(context, conversation);
        return ui;
    }

    /** Takes over the latest state of the conversation from the data layer. */
    public void update(Context context, Conversation conversation) {
        senderId = conversation.getSenderUserId();
        messageContent = conversation.getLatestMessage();
        latestMessageId = conversation.getLatestMessageId();
        sentTime = conversation.getSentTime();
        unreadCount = conversation.getUnreadMessageCount();
        top = conversation.isTop();
        if (conversation.getNotificationStatus() != null) {
            notificationStatus = conversation.getNotificationStatus();
        }
        sentStatus = conversation.getSentStatus();
        draft = conversation.getDraft();
        mentioned = conversation.getMentionedCount() > 0;
        if (!TextUtils.isEmpty(conversation.getConversationTitle())) {
            title = conversation.getConversationTitle();
        }
        refreshNames(context);
    }

    /** Re-reads title, portrait, sender name and summary through the user info cache and the providers. */
    public void refreshNames(Context context) {
        RongUserInfoManager manager = RongUserInfoManager.getInstance();
        IContainerItemProvider.ConversationProvider template = RongContext.getInstance() == null ? null
                : RongContext.getInstance().getConversationTemplate(conversationType);
        String t = template == null ? null : template.getTitle(targetId);
        if (TextUtils.isEmpty(t)) {
            t = manager.getConversationTitle(conversationType, targetId);
        }
        if (!TextUtils.isEmpty(t)) {
            title = t;
        }
        if (TextUtils.isEmpty(title)) {
            title = targetId;
        }
        Uri p = template == null ? null : template.getPortraitUri(targetId);
        if (p == null) {
            p = manager.getConversationPortrait(conversationType, targetId);
        }
        if (p != null) {
            portrait = p;
        }
        senderName = null;
        if (!TextUtils.isEmpty(senderId)) {
            if (conversationType == Conversation.ConversationType.GROUP) {
                GroupUserInfo groupUserInfo = manager.getGroupUserInfo(targetId, senderId);
                if (groupUserInfo != null && !TextUtils.isEmpty(groupUserInfo.getNickname())) {
                    senderName = groupUserInfo.getNickname();
                }
            }
            if (senderName == null) {
                UserInfo info = manager.getUserInfo(senderId);
                senderName = info != null && info.getName() != null ? info.getName() : senderId;
            }
        }
        content = buildSummary(context);
    }

    private Spannable buildSummary(Context context) {
        if (messageContent == null) {
            return new SpannableString("");
        }
        Context ctx = context != null ? context : RongContext.getInstance();
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance() == null ? null
                : RongContext.getInstance().getMessageTemplate(messageContent.getClass());
        Spannable summary = null;
        boolean withName = true;
        if (provider != null) {
            summary = provider.getContentSummary(ctx, messageContent);
            ProviderTag tag = RongContext.getInstance().getMessageProviderTag(messageContent.getClass());
            withName = tag == null || tag.showSummaryWithName();
        }
        if (summary == null) {
            summary = new SpannableString("");
        }
        if (withName && conversationType == Conversation.ConversationType.GROUP && senderName != null
                && summary.length() > 0) {
            return new SpannableString(senderName + ": " + summary);
        }
        return summary;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return portrait;
    }

    public String getConversationSenderId() {
        return senderId;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public Spannable getConversationContent() {
        return content;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public long getUIConversationTime() {
        return sentTime;
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public Conversation.ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean getMentionedFlag() {
        return mentioned;
    }

    /** A group nickname changed: if it is the last sender's, the summary names them anew. */
    public void updateConversation(GroupUserInfo groupUserInfo) {
        if (groupUserInfo == null || senderId == null || !senderId.equals(groupUserInfo.getUserId())) {
            return;
        }
        if (!TextUtils.isEmpty(groupUserInfo.getNickname())) {
            RongUserInfoManager.getInstance().setGroupUserInfo(groupUserInfo);
        }
        refreshNames(RongContext.getInstance());
    }
}
