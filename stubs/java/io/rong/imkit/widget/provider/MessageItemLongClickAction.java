// Stand-in for the chat SDK's MessageItemLongClickAction: one entry of the message long-press menu.
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

public class MessageItemLongClickAction {
    private final int titleResId;
    private final String title;
    private final MessageItemLongClickListener listener;
    public Filter filter;
    private final int priority;

    private MessageItemLongClickAction(Builder b) {
        titleResId = b.titleResId;
        title = b.title;
        listener = b.listener;
        filter = b.filter;
        priority = b.priority;
    }

    public String getTitle(Context context) {
        if (titleResId != 0 && context != null) {
            return context.getString(titleResId);
        }
        return title;
    }

    public int getPriority() {
        return priority;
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
        private String title;
        private MessageItemLongClickListener listener;
        private Filter filter;
        private int priority;

        public Builder titleResId(int resId) {
            titleResId = resId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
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

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public MessageItemLongClickAction build() {
            return new MessageItemLongClickAction(this);
        }
    }
}
