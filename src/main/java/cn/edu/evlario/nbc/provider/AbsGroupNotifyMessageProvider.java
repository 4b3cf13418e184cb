/*
 * Adapts the RongCloud message-provider callbacks to one group notification type T. The
 * framework's untyped bindView and context-taking getContentSummary cast the content to T and pass
 * it to the two abstract methods that subclasses implement. newView inflates the shared notify
 * layout and stores a ViewHolder in the view's tag, which subclass bindView implementations read
 * back. Item clicks do nothing and the context-free summary returns null; both are final, so
 * subclasses cannot change them.
 */
package cn.edu.evlario.nbc.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.message.BaseGroupNotifyMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.SpannableTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

public abstract class AbsGroupNotifyMessageProvider<T extends BaseGroupNotifyMessage> extends IContainerItemProvider.MessageProvider {
    @Override
    public final void onItemClick(View view, int i, MessageContent content, UIMessage uiMessage) {

    }

    @Override
    public final Spannable getContentSummary(MessageContent message) {
        return null;
    }

    @Override
    public final Spannable getContentSummary(Context context, MessageContent content) {
        // The cast is unchecked, so this provider must only receive content of type T; other
        // content fails when the subclass uses it.
        return getContentSummary(context, (T) content);
    }

    @Override
    public final void bindView(View v, int i, MessageContent content, UIMessage uiMessage) {
        bindView(v, (T) content);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.rce_item_group_notify_message, null);
        ViewHolder holder = new ViewHolder();
        holder.contentTextView = v.findViewById(R.id.rce_msg);
        // Link movement lets clickable spans in the summary text respond to taps instead of being
        // plain text.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        v.setTag(holder);
        return v;
    }


    public abstract void bindView(View v, T t);

    public abstract Spannable getContentSummary(Context context, T t);

    public static class ViewHolder {
        public SpannableTextView contentTextView;
    }
}
