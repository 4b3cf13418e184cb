/*
 * Draws one group conversation row in the conversation list. newView inflates the shared row
 * layout through ConversationItemViews, and bindView fills it with the group title, an optional
 * tag taken from the conversation's extra string, and the summary together with the mention flag.
 * Title and portrait come from RongUserInfoManager, looked up with the GROUP conversation type and
 * the group id, so they show whatever that cache holds for the group.
 */
package cn.edu.evlario.nbc.ui.chat.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

/**
 * 群聊会话在会话列表中的模板。会话的 extra 保存群类型（ChatsFragment 取到群信息后写入），
 * 部门群和全员群在标题后显示标签；有人 @ 我时摘要前显示红色提示。
 */
@ConversationProviderTag(conversationType = "group", portraitPosition = 1)
public class GroupChatItemProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    /**
     * The extra value is compared with exact, case-sensitive equals against these constants; any
     * other value, or null, shows no tag.
     */
    private static final String TYPE_DEPARTMENT = "DEPARTMENT";
    private static final String TYPE_COMPANY = "COMPANY";
    private static final String TYPE_ALL = "ALL";

    public GroupChatItemProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return ConversationItemViews.inflate(context, viewGroup);
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ConversationItemViews.ViewHolder holder = ConversationItemViews.bindCommon(view, data,
                getTitle(data.getConversationTargetId()));
        String groupType = data.getExtra();
        if (TYPE_DEPARTMENT.equals(groupType)) {
            ConversationItemViews.showTag(holder, view.getContext().getString(R.string.rce_conversation_tag_department));
        } else if (TYPE_COMPANY.equals(groupType) || TYPE_ALL.equals(groupType)) {
            ConversationItemViews.showTag(holder, view.getContext().getString(R.string.rce_conversation_tag_company));
        }
        // Unlike the private and encrypted rows, the group row passes the real mentioned flag, so
        // the red @ hint can appear.
        ConversationItemViews.bindContent(holder, data, getSummary(data), data.getMentionedFlag());
    }

    /**
     * 会话自带的摘要已按需带上发送者的群昵称。
     */
    @Override
    public Spannable getSummary(UIConversation data) {
        Spannable content = data.getConversationContent();
        // A null content becomes an empty spannable, so bindContent never receives a null summary
        // from this provider.
        return content == null ? new SpannableString("") : content;
    }

    @Override
    public String getTitle(String groupId) {
        return RongUserInfoManager.getInstance().getConversationTitle(Conversation.ConversationType.GROUP, groupId);
    }

    @Override
    public Uri getPortraitUri(String groupId) {
        return RongUserInfoManager.getInstance().getConversationPortrait(Conversation.ConversationType.GROUP, groupId);
    }
}
