// Stand-in for the chat SDK's IContainerItemProvider: builds and fills the row views of the chat and conversation lists.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    /** Shows one kind of message content inside the chat bubble; the kind is named by @ProviderTag. */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** The summary shown in the conversation list. */
        public abstract Spannable getContentSummary(K data);

        public Spannable getContentSummary(Context context, K data) {
            return getContentSummary(data);
        }

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        /** Shows the message's long-press menu. */
        public void onItemLongClick(View view, int position, K content, UIMessage message) {
            io.rong.imkit.RongMessageItemLongClickActionManager.getInstance().showLongClickDialog(view.getContext(), message);
        }

        /** Text for the push notification of this kind; the summary by default. */
        public String getPushContent(Context context, UIMessage message) {
            @SuppressWarnings("unchecked")
            Spannable s = getContentSummary(context, (K) message.getContent());
            return s == null ? "" : s.toString();
        }
    }

    /** Shows one conversation type in the conversation list; the type is named by @ConversationProviderTag. */
    interface ConversationProvider<T extends UIConversation> extends IContainerItemProvider<T> {
        Spannable getSummary(T data);

        String getTitle(String targetId);

        Uri getPortraitUri(String targetId);
    }
}
