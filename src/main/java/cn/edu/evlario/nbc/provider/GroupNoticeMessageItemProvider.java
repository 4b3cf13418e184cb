/*
 * Renders group-notice messages in the chat list and gives their conversation-list summary.
 * newView builds a row once and stores a ViewHolder as the view's tag. bindView runs on each reuse
 * of that row: it reads the holder back, picks a left or right bubble by message direction, and
 * sets the notice text under two fixed resource headings. Long notices are posted to the view's
 * handler and set a little later, and a tag check stops a stale post from overwriting a reused
 * row.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(
        messageContent = GroupNoticeMessage.class,
        showReadState = true
)
public class GroupNoticeMessageItemProvider extends IContainerItemProvider.MessageProvider<GroupNoticeMessage> {
    private static final String TAG = "GroupNoticeMessageItemProvider";

    public GroupNoticeMessageItemProvider() {
    }

    public View newView(Context context, ViewGroup group) {
        // The layout is inflated with a null parent, so its root layout params are not taken from
        // the list. The holder set as the tag is what bindView casts back.
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_group_notice_message, null);
        ViewHolder holder = new ViewHolder();
        holder.message = view.findViewById(R.id.rce_notice_text);
        view.setTag(holder);
        return view;
    }

    public Spannable getContentSummary(Context context, GroupNoticeMessage data) {
        if (data == null) {
            return null;
        } else {
            String content = data.getContent();
            if (content != null) {
                // The summary keeps only the first 100 chars before emoji handling; for example, a
                // 250-char notice yields chars 0 to 99.
                if (content.length() > 100) {
                    content = content.substring(0, 100);
                }

                return new SpannableString(AndroidEmoji.ensure(content));
            } else {
                return null;
            }
        }
    }

    public void bindView(final View v, int position, final GroupNoticeMessage noticeMessage, final UIMessage data) {
        ViewHolder holder = (ViewHolder)v.getTag();
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_right);
        } else {
            holder.message.setBackgroundResource(io.rong.imkit.R.drawable.rc_ic_bubble_left);
        }

        final AutoLinkTextView textView = holder.message;
        // When the content is null, neither the text nor the tag is touched, so the row keeps what
        // it showed before.
        if (noticeMessage.getContent() != null) {
            int length = noticeMessage.getContent().length();
            // The first heading, a newline and the second heading come first, and the raw content
            // is appended directly after the second heading.
            final String text = v.getResources().getString(R.string.rce_group_notice) + "\n" + v.getResources().getString(R.string.rce_group_notice_all) + noticeMessage.getContent();
            // The 500 limit counts only the raw content, not the prefixed text. Longer content is
            // set 50 ms later on the view's handler; a detached view with no handler gets it set
            // at once. A row rebound meanwhile to another message keeps that message's text.
            textView.setTag(text);
            if (v.getHandler() != null && length > 500) {
                v.getHandler().postDelayed(new Runnable() {
                    public void run() {
                        // This is a reference comparison. Each bind builds a new String, so only
                        // the post from the latest bind of this row finds its own string in the
                        // tag.
                        if (textView.getTag() == text) {
                            textView.setText(text);
                        }
                    }
                }, 50L);
            } else {
                textView.setText(text);
            }
        }

    }

    /**
     * The context-less variant always returns null; the summary text comes from the context
     * overload.
     */
    public Spannable getContentSummary(GroupNoticeMessage data) {
        return null;
    }

    public void onItemClick(View view, int position, GroupNoticeMessage content, UIMessage message) {
    }

    private static class ViewHolder {
        AutoLinkTextView message;

        private ViewHolder() {
        }
    }
}
