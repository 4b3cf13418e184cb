// Stand-in for the chat SDK's default conversation-list row: title, time, summary (or draft), mute mark.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import io.rong.imkit.R;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    public static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView content;
        public ImageView notificationBlockImage;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_base_conversation, group, false);
        ViewHolder h = new ViewHolder();
        h.title = v.findViewById(R.id.rc_conversation_title);
        h.time = v.findViewById(R.id.rc_conversation_time);
        h.content = v.findViewById(R.id.rc_conversation_content);
        h.notificationBlockImage = v.findViewById(R.id.rc_conversation_msg_block);
        v.setTag(h);
        return v;
    }

    @Override
    public void bindView(View v, int position, UIConversation data) {
        ViewHolder h = (ViewHolder) v.getTag();
        h.title.setText(data.getUIConversationTitle());
        long t = data.getUIConversationTime();
        h.time.setText(t <= 0 ? "" : isSameDay(t, System.currentTimeMillis()) ? DateFormat.format("HH:mm", new Date(t))
                : DateFormat.format("MM-dd", new Date(t)));
        if (!TextUtils.isEmpty(data.getDraft())) {
            h.content.setText(v.getContext().getString(R.string.rc_message_content_draft) + data.getDraft());
        } else {
            h.content.setText(getSummary(data));
        }
        h.notificationBlockImage.setVisibility(
                data.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB ? View.VISIBLE : View.GONE);
    }

    @Override
    public Spannable getSummary(UIConversation data) {
        return data.getConversationContent() == null ? new SpannableString("") : data.getConversationContent();
    }

    @Override
    public String getTitle(String targetId) {
        return RongUserInfoManager.getInstance().getConversationTitle(Conversation.ConversationType.PRIVATE, targetId);
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        return RongUserInfoManager.getInstance().getConversationPortrait(Conversation.ConversationType.PRIVATE, targetId);
    }

    private static boolean isSameDay(long a, long b) {
        java.util.Calendar ca = java.util.Calendar.getInstance();
        ca.setTimeInMillis(a);
        java.util.Calendar cb = java.util.Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(java.util.Calendar.YEAR) == cb.get(java.util.Calendar.YEAR)
                && ca.get(java.util.Calendar.DAY_OF_YEAR) == cb.get(java.util.Calendar.DAY_OF_YEAR);
    }
}
