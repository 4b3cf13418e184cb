/*
 * Draws one encrypted conversation row and hides message text behind a fixed summary. newView
 * caches the application context, which getSummary needs to load that string. Until the first
 * newView call, summaries fall back to the raw content. The title is looked up as a PRIVATE
 * conversation using the target id. The portrait is always the library's encrypted-conversation
 * drawable, whatever the id.
 */
package cn.edu.evlario.nbc.ui.chat.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.message.SecretChatCanceledMessage;
import cn.rongcloud.rce.lib.message.SecretChatPromptMessage;
import cn.rongcloud.rce.lib.message.SelfDestructTimeMessage;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * 密聊会话在会话列表中的模板：统一用加密会话头像；摘要不显示聊天内容，只提示“[密聊消息]”，
 * 密聊的系统提示（开启、结束、阅后即焚时间）照常显示；草稿照常显示（会话结束时 SecretChatListFragment 会清除草稿）。
 * 密聊会话的 targetId 即对方的用户 id，标题取对方的名字。
 */
@ConversationProviderTag(conversationType = "encrypted", portraitPosition = 1)
public class RceEncryptedChatItemProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    /**
     * Holds the application context rather than the activity; stays null until the first newView
     * call.
     */
    private Context mContext;

    public RceEncryptedChatItemProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        mContext = context.getApplicationContext();
        return ConversationItemViews.inflate(context, viewGroup);
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ConversationItemViews.ViewHolder holder = ConversationItemViews.bindCommon(view, data,
                getTitle(data.getConversationTargetId()));
        ConversationItemViews.bindContent(holder, data, getSummary(data), false);
    }

    @Override
    public Spannable getSummary(UIConversation data) {
        Spannable content = data.getConversationContent();
        MessageContent latest = data.getMessageContent();
        // Prompt, cancel and self-destruct-time messages count as system lines, and their text
        // stays readable.
        boolean systemLine = latest instanceof SecretChatPromptMessage
                || latest instanceof SecretChatCanceledMessage
                || latest instanceof SelfDestructTimeMessage;
        // The original content is returned (an empty spannable for null) when it is empty, when it
        // is a system line, or when there is no context yet. Only a non-empty ordinary message is
        // masked. For example, a text message "hello" becomes the secret-chat summary string,
        // while a row with no content stays empty.
        if (TextUtils.isEmpty(content) || systemLine || mContext == null) {
            return content == null ? new SpannableString("") : content;
        }
        return new SpannableString(mContext.getString(R.string.rce_secret_chat_summary));
    }

    @Override
    public String getTitle(String targetId) {
        // 对方的名字（用户资料以私聊类型查）
        return RongUserInfoManager.getInstance().getConversationTitle(Conversation.ConversationType.PRIVATE, targetId);
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        return Uri.parse("drawable://" + io.rong.imkit.R.drawable.rc_encrypted_conversation_portrait);
    }
}
