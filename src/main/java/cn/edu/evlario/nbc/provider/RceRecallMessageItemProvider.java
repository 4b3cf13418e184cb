/*
 * Replaces the default row for recall notifications. bindView builds a centered line naming who
 * recalled a message: you, an admin, a group nickname, a user name or the raw operator id. If text
 * was saved for the message's UID and the group is not fully muted, a tappable re-edit link is
 * added that posts the saved text as an event. getContentSummary picks the same wording but never
 * uses group nicknames or adds the link. Item clicks and long clicks are deliberately empty.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.evlario.nbc.ui.chat.ChatActivity;
import cn.edu.evlario.nbc.ui.chat.ReeditRecallMsgPref;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.RecallMessageItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

/**
 * RecallNotificationMessageItemProvider实现类，实现点击重新编辑唤醒事件总线EventBus
 * @see ChatActivity
 * @see cn.rongcloud.rce.lib.model.Event.ReeditEvent
 */
@ProviderTag(
        messageContent = RecallNotificationMessage.class,
        showWarning = false,
        showProgress = false,
        showPortrait = false,
        showSummaryWithName = false,
        centerInHorizontal = true
)
public class RceRecallMessageItemProvider extends RecallMessageItemProvider {

    /**
     * Caches the notification TextView so bindView avoids repeated lookups.
     */
    private static class ViewHolder {
        TextView contentTextView;
    }

    /**
     * Span that carries the recalled text it will hand back when tapped.
     */
    private class ReeditClickableSpan extends ClickableSpan {

        private String msgText;

        ReeditClickableSpan(String msg) {
            msgText = msg;
        }

        @Override
        public void onClick(View widget) {
            // Any subscriber to ReeditEvent on the default bus receives the stored text.
            EventBus.getDefault().post(new Event.ReeditEvent(msgText));
        }
    }

    @Override
    public View newView(Context context, ViewGroup parent) {

        // The layout and id come from io.rong.imkit.R, imported in this file, not from the app's
        // own resources.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // LinkMovementMethod is what routes taps to a ClickableSpan. Without it the re-edit link
        // would display but never fire onClick.
        viewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, int i, RecallNotificationMessage message, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        Context context = view.getContext();
        // With a null message, a null UI message or an empty operator id, nothing is bound.
        if (message == null || uiMessage == null || TextUtils.isEmpty(message.getOperatorId())) {
            return;
        }

        String content;
        // When the current user did the recall, the text is the admin string if isAdmin is set,
        // otherwise the "you recalled" string.
        if (message.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            if (message.isAdmin()) {
                content = view.getContext().getString(io.rong.imkit.R.string.rc_admin_recalled_a_message);
            } else {
                content = context.getString(io.rong.imkit.R.string.rc_you_recalled_a_message);
            }
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getOperatorId());

            if (uiMessage.getConversationType() == Conversation.ConversationType.GROUP) {
                // In group conversations the member's group nickname, looked up by conversation
                // target id and operator id, takes precedence. After that comes the user's name,
                // then the raw operator id.
                GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance().getGroupUserInfo(uiMessage.getTargetId(), message.getOperatorId());

                if (groupUserInfo != null && !TextUtils.isEmpty(groupUserInfo.getNickname())) {

                    if (message.isAdmin()) {
                        content = context.getString(io.rong.imkit.R.string.rc_admin_recalled_a_message);
                    } else {
                        content = groupUserInfo.getNickname() + context.getString(io.rong.imkit.R.string.rc_recalled_a_message);
                    }

                } else if (userInfo != null && userInfo.getName() != null) {

                    if (message.isAdmin()) {
                        content = context.getString(io.rong.imkit.R.string.rc_admin_recalled_a_message);
                    } else {
                        content = userInfo.getName() + context.getString(io.rong.imkit.R.string.rc_recalled_a_message);
                    }

                } else {
                    content = message.getOperatorId() + context.getString(io.rong.imkit.R.string.rc_recalled_a_message);
                }
            } else {
                if (userInfo != null && userInfo.getName() != null) {
                    if (message.isAdmin()) {
                        content = context.getString(io.rong.imkit.R.string.rc_admin_recalled_a_message);
                    } else {
                        content = userInfo.getName() + context.getString(io.rong.imkit.R.string.rc_recalled_a_message);
                    }
                } else {
                    content = message.getOperatorId() + context.getString(io.rong.imkit.R.string.rc_recalled_a_message);
                }
            }

        }

        // A builder is used so a span can be attached after the optional link text is appended.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);

        // The saved original text is looked up by the message UID. Null or empty means no re-edit
        // link.
        String msgText = ReeditRecallMsgPref.getMsg(uiMessage.getUId());

        // 判断群组全员禁言
        boolean isGroupMute = false;
        // The mute state is only known inside ChatActivity; any other context counts as not muted.
        if(context instanceof ChatActivity) {
            isGroupMute = ((ChatActivity) context).isGroupMute();
        }

        if (!TextUtils.isEmpty(msgText) && !isGroupMute) {
            String reedit = context.getString(cn.edu.evlario.nbc.R.string.rce_recall_reedit);
            spannableStringBuilder.append(" ").append(reedit);
            // The span covers only the appended word. For example, content of 10 chars plus a
            // space and a 7-char label gives length 18, so the span runs from 11 to 18.
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            spannableStringBuilder.setSpan(new ReeditClickableSpan(msgText), spannableStringBuilder.length() - reedit.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.contentTextView.setText(spannableStringBuilder);
    }

    @Override
    public Spannable getContentSummary(Context context, RecallNotificationMessage recallNotificationMessage) {

        String content;
        // With no operator id there is nothing to name, so no summary is returned.
        if (recallNotificationMessage == null || TextUtils.isEmpty(recallNotificationMessage.getOperatorId())) {
            return null;
        }
        // Same decision as in bindView, except group nicknames are not consulted.
        if (recallNotificationMessage.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            if (recallNotificationMessage.isAdmin()) {
                content = context.getString(io.rong.imkit.R.string.rc_admin_recalled_a_message);
            } else {
                content = context.getString(io.rong.imkit.R.string.rc_you_recalled_a_message);
            }
        } else {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(recallNotificationMessage.getOperatorId());
            if (userInfo != null && userInfo.getName() != null) {
                if (recallNotificationMessage.isAdmin()) {
                    content = context.getString(io.rong.imkit.R.string.rc_admin_recalled_a_message);
                } else {
                    content = userInfo.getName() + context.getString(io.rong.imkit.R.string.rc_recalled_a_message);
                }
            } else {
                content = recallNotificationMessage.getOperatorId() + context.getString(io.rong.imkit.R.string.rc_recalled_a_message);
            }
        }
        return new SpannableString(content);
    }

    @Override
    public void onItemClick(View view, int i, RecallNotificationMessage recallNotificationMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, RecallNotificationMessage recallNotificationMessage, UIMessage uiMessage) {

    }
}
