/*
 * Renders information-notification messages as centred text, optionally followed by a tappable
 * extra part. newView stores a ViewHolder with the text view as the row's tag and enables link
 * movement on it. bindView reads the holder back and, when the message carries an extra, appends
 * the extra and makes only that tail clickable. A tap opens the invite-friend screen for the
 * chat's target only when the extra equals the add-friends action string; any other extra is
 * clickable but does nothing.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.contact.InviteFriendActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.InformationNotificationMessage;

@ProviderTag(
        messageContent = InformationNotificationMessage.class,
        showWarning = false,
        showProgress = false,
        showPortrait = false,
        showSummaryWithName = false,
        centerInHorizontal = true
)
public class RceInfoNtfMsgItemProvider extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {
    public RceInfoNtfMsgItemProvider() {
    }

    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = view.findViewById(io.rong.imkit.R.id.rc_msg);
        // Without a link movement method, the clickable span set in bindView would not receive
        // taps.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(holder);
        return view;
    }

    public void bindView(View v, int position, InformationNotificationMessage content, final UIMessage message) {
        // A null message or empty text leaves the recycled row's text unchanged.
        if (content != null && !TextUtils.isEmpty(content.getMessage())) {
            ViewHolder holder = (ViewHolder)v.getTag();
            String messageContent = content.getMessage();
            String messageExtra = content.getExtra();
            if (TextUtils.isEmpty(messageExtra)) {
                holder.contentTextView.setText(messageContent);
            } else {
                final Context context = v.getContext();

                final Intent intent = new Intent();
                // The extra is compared with a localized resource string and must match that text
                // exactly; otherwise the intent gets no component.
                if (messageExtra.equals(context.getString(R.string.rce_add_friends_action))) {
                    intent.setClass(context, InviteFriendActivity.class);
                    intent.putExtra(Const.USER_ID, message.getTargetId());
                }
                // The message and extra are joined directly, and the span covers only the extra.
                // For example, a 10-char message with a 4-char extra spans indexes 10 to 14, end
                // exclusive.
                SpannableString s = new SpannableString(messageContent + messageExtra);
                // 设置 ClickableSpan 为一个匿名内部类
                s.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Only an intent that was given a target class is started.
                        if (intent.getComponent() != null) {
                            context.startActivity(intent);
                        }
                    }
                }, messageContent.length(), messageContent.length() + messageExtra.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentTextView.setText(s);
            }

        }
    }

    public Spannable getContentSummary(Context context, InformationNotificationMessage data) {
        // The summary is the bare message text, without the extra; null or empty text gives null.
        return data != null && !TextUtils.isEmpty(data.getMessage()) ? new SpannableString(data.getMessage()) : null;
    }

    public Spannable getContentSummary(InformationNotificationMessage data) {
        return null;
    }

    public void onItemClick(View view, int position, InformationNotificationMessage content, UIMessage message) {
    }

    public void onItemLongClick(View view, int position, InformationNotificationMessage content, final UIMessage message) {
    }

    private static class ViewHolder {
        TextView contentTextView;

        private ViewHolder() {
        }
    }
}
