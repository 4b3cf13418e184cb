/*
 * Draws one private conversation row. bindView picks a fallback title, binds the common parts
 * through ConversationItemViews, then binds the summary with no mention hint. The file-transfer
 * robot is recognised by comparing the target id with the id held by FeatureConfigManager. For
 * that robot the title fallback is a fixed string, and getPortraitUri substitutes a bundled
 * drawable when the user-info cache has no portrait.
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
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

/**
 * 单聊会话在会话列表中的模板。文件传输助手没有用户资料时，用固定的名称和头像。
 */
@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateChatItemProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    public PrivateChatItemProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        return ConversationItemViews.inflate(context, viewGroup);
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        String targetId = data.getConversationTargetId();
        // For the robot the fixed resource string replaces the cached title, so the row has a name
        // even without a user profile.
        String fallback = isFileTransferRobot(targetId)
                ? view.getContext().getString(R.string.rce_file_transfer) : getTitle(targetId);
        ConversationItemViews.ViewHolder holder = ConversationItemViews.bindCommon(view, data, fallback);
        // Passing false turns the mention hint off for every row drawn by this provider.
        ConversationItemViews.bindContent(holder, data, getSummary(data), false);
    }

    @Override
    public Spannable getSummary(UIConversation data) {
        Spannable content = data.getConversationContent();
        return content == null ? new SpannableString("") : content;
    }

    @Override
    public String getTitle(String targetId) {
        return RongUserInfoManager.getInstance().getConversationTitle(Conversation.ConversationType.PRIVATE, targetId);
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        Uri uri = RongUserInfoManager.getInstance().getConversationPortrait(Conversation.ConversationType.PRIVATE, targetId);
        // The robot drawable is used only when the cached portrait is null or empty; a real
        // portrait cached for the robot id still takes precedence.
        if ((uri == null || TextUtils.isEmpty(uri.toString())) && isFileTransferRobot(targetId)) {
            return Uri.parse("drawable://" + R.drawable.file_transfer_robot);
        }
        return uri;
    }

    /**
     * Returns false when no robot id is configured; a null targetId also never matches.
     */
    private static boolean isFileTransferRobot(String targetId) {
        String robotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        return robotId != null && robotId.equals(targetId);
    }
}
