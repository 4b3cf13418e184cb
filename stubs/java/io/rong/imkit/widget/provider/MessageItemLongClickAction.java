// Stand-in for the chat SDK's MessageItemLongClickAction: one entry of the message long-press menu.
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

public class MessageItemLongClickAction {
    private final int titleResId;
    private final MessageItemLongClickListener listener;
    public Filter filter;

    private MessageItemLongClickAction(Builder b) {
        titleResId = b.titleResId;
        listener = b.listener;
        filter = b.filter;
    }

    public String getTitle(Context context) {
        if (titleResId != 0 && context != null) {
            return context.getString(titleResId);
        }
        return null;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean filter(UIMessage message) {
        return filter == null || filter.filter(message);
    }

    public boolean onMessageItemLongClick(Context context, UIMessage message) {
        return listener != null && listener.onMessageItemLongClick(context, message);
    }

    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    public interface Filter {
        boolean filter(UIMessage message);
    }

    public static class Builder {
        private int titleResId;
        private MessageItemLongClickListener listener;
        private Filter filter;

        public Builder titleResId(int resId) {
            titleResId = resId;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder showFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public MessageItemLongClickAction build() {
            return new MessageItemLongClickAction(this);
        }
    }
}
