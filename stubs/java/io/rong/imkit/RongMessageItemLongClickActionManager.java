// Stand-in for the chat SDK's RongMessageItemLongClickActionManager: the message long-press menu (copy, delete, recall + the app's).
package io.rong.imkit;

import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongMessageItemLongClickActionManager {
    /** A sent message can be recalled within this time. */
    private static final long RECALL_LIMIT_MS = 2 * 60 * 1000L;
    private static final RongMessageItemLongClickActionManager sInstance = new RongMessageItemLongClickActionManager();

    private final List<MessageItemLongClickAction> actions = new CopyOnWriteArrayList<>();

    private RongMessageItemLongClickActionManager() {
        actions.add(new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_copy)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null && message.getContent() instanceof TextMessage) {
                            cm.setText(((TextMessage) message.getContent()).getContent());
                        }
                        return true;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        return message.getContent() instanceof TextMessage
                                && message.getConversationType() != Conversation.ConversationType.ENCRYPTED;
                    }
                }).build());
        actions.add(new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_delete)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        return true;
                    }
                }).build());
        actions.add(new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_recall)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        RongIM.getInstance().recallMessage(message.getMessage(), null);
                        return true;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        Message m = message.getMessage();
                        long now = System.currentTimeMillis() - RongIM.getInstance().getDeltaTime();
                        return m.getMessageDirection() == Message.MessageDirection.SEND
                                && m.getSentStatus() != Message.SentStatus.FAILED
                                && m.getSentStatus() != Message.SentStatus.SENDING
                                && m.getConversationType() != Conversation.ConversationType.PUBLIC_SERVICE
                                && m.getConversationType() != Conversation.ConversationType.APP_PUBLIC_SERVICE
                                && now - m.getSentTime() <= RECALL_LIMIT_MS;
                    }
                }).build());
    }

    /** The shown chat offers "more" (multi-select) in the menu through this; null when it doesn't. */
    public interface MoreClickHandler {
        void onMoreClick(UIMessage message);
    }

    private MoreClickHandler moreClickHandler;

    public void setMoreClickHandler(MoreClickHandler handler) {
        moreClickHandler = handler;
    }

    public MoreClickHandler getMoreClickHandler() {
        return moreClickHandler;
    }

    /** The long-press menu of a message: the accepted actions, then "more" when the chat offers it. */
    public void showLongClickDialog(final Context context, final UIMessage message) {
        final List<MessageItemLongClickAction> list = getMessageItemLongClickActions(message);
        final MoreClickHandler more = moreClickHandler;
        List<String> titles = new ArrayList<>();
        for (MessageItemLongClickAction a : list) {
            titles.add(a.getTitle(context));
        }
        if (more != null) {
            titles.add(context.getString(R.string.rc_dialog_item_message_more));
        }
        if (titles.isEmpty()) {
            return;
        }
        io.rong.imkit.utilities.OptionsPopupDialog.newInstance(context, titles.toArray(new String[0]))
                .setOptionsPopupDialogListener(new io.rong.imkit.utilities.OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if (which < list.size()) {
                            list.get(which).onMessageItemLongClick(context, message);
                        } else if (more != null) {
                            more.onMoreClick(message);
                        }
                    }
                }).show();
    }

    public static RongMessageItemLongClickActionManager getInstance() {
        return sInstance;
    }

    public void addMessageItemLongClickAction(MessageItemLongClickAction action, int index) {
        if (action == null) {
            return;
        }
        // One action per kind: one with the same title (added again at a new login) gives way to it.
        for (MessageItemLongClickAction a : actions) {
            if (a == action || a.getTitleResId() == action.getTitleResId()) {
                actions.remove(a);
            }
        }
        actions.add(Math.max(0, Math.min(index, actions.size())), action);
    }

    public void removeMessageItemLongClickAction(MessageItemLongClickAction action) {
        actions.remove(action);
    }

    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return actions;
    }

    /** The actions whose filter accepts this message, in menu order. */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> list = new ArrayList<>();
        for (MessageItemLongClickAction a : actions) {
            if (a.filter(message)) {
                list.add(a);
            }
        }
        return list;
    }
}
