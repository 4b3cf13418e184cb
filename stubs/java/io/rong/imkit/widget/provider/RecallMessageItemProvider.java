// Stand-in for the chat SDK's recall notice: "xx recalled a message" as a centred line.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

@ProviderTag(messageContent = RecallNotificationMessage.class, showPortrait = false, centerInHorizontal = true,
        showProgress = false, showWarning = false, showSummaryWithName = false)
public class RecallMessageItemProvider extends IContainerItemProvider.MessageProvider<RecallNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, group, false);
    }

    @Override
    public void bindView(View v, int position, RecallNotificationMessage content, UIMessage message) {
        ((TextView) v.findViewById(R.id.rc_msg)).setText(getContentSummary(v.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(RecallNotificationMessage data) {
        return getContentSummary(RongContext.getInstance(), data);
    }

    @Override
    public Spannable getContentSummary(Context context, RecallNotificationMessage data) {
        if (data == null || data.getOperatorId() == null) {
            return null;
        }
        if (data.isAdmin()) {
            return new SpannableString(context.getString(R.string.rc_admin_recalled_a_message));
        }
        if (data.getOperatorId().equals(RongIM.getInstance().getCurrentUserId())) {
            return new SpannableString(context.getString(R.string.rc_you_recalled_a_message));
        }
        UserInfo u = RongUserInfoManager.getInstance().getUserInfo(data.getOperatorId());
        String name = u != null && u.getName() != null ? u.getName() : data.getOperatorId();
        return new SpannableString(name + context.getString(R.string.rc_recalled_a_message));
    }

    @Override
    public void onItemClick(View view, int position, RecallNotificationMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, RecallNotificationMessage content, UIMessage message) {
    }
}
