/*
 * A chat screen for encrypted conversations built on ChatFragment, with its own adapter that draws
 * a fixed encrypted-conversation portrait on both sides. While the fragment is paused, incoming
 * messages of this conversation are still counted and shown, but they skip the superclass handling
 * and are queued in mReceivedMessages. onResume then sends one read receipt for the newest queued
 * message, plus a destruction command for the queued messages whose content class is tagged for
 * destruction. The isVisible flag, set by onResume and onPause, chooses between the two paths.
 */
package cn.edu.evlario.nbc.secretchat.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.edu.evlario.nbc.secretchat.SecretChatManager;
import cn.edu.evlario.nbc.ui.chat.ChatFragment;
import cn.edu.evlario.nbc.ui.chat.provider.RceMessageListAdapter;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.model.Message;
import io.rong.message.DestructionCmdMessage;

import java.util.ArrayList;
import java.util.List;

public class SecretChatFragment extends ChatFragment {
    /**
     * True between onResume and onPause; the receive handler reads it to decide whether receipts
     * are deferred.
     */
    private boolean isVisible;
    /**
     * Messages received while paused, in arrival order; onResume treats the last one as the newest
     * and then clears the list.
     */
    private List<Message> mReceivedMessages = new ArrayList<>();
    private MessageListAdapter mAdapter;
    private AutoRefreshListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so UpdateMessageEvent can find the on-screen row for a message.
        mListView = (AutoRefreshListView) view.findViewById(R.id.rc_list);
        return view;
    }

    @Override
    public boolean showMoreClickItem() {
        // Returns false to turn off the superclass's "more" click item in this chat.
        return false;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // Kept in mAdapter so the event handlers can look up and redraw rows.
        mAdapter = new SecretChatMessageListAdapter(context);
        return mAdapter;
    }

    @Override
    public void onPluginClicked(IPluginModule pluginModule, int position) {
        if (pluginModule instanceof ImagePlugin) {
            // Opening the image picker turns off activity watching in SecretChatManager; onResume
            // turns it back on when this fragment is shown again.
            SecretChatManager.getInstance().setWatchingActivityEnable(false);
        }
        super.onPluginClicked(pluginModule, position);
    }


    @Override
    public void onResume() {
        // Set first, so receive events handled from here on go to the superclass.
        isVisible = true;
        super.onResume();
        SecretChatManager.getInstance().setWatchingActivityEnable(true);
        // An empty list means nothing arrived while paused, so no receipts are sent.
        if (mReceivedMessages.size() > 0) {
            // One read receipt, keyed on the newest message's sent time, is sent for the whole
            // batch.
            Message newestMsg = mReceivedMessages.get(mReceivedMessages.size() - 1);
            RongIMClient.getInstance().sendReadReceiptMessage(newestMsg.getConversationType(),
                    newestMsg.getTargetId(), newestMsg.getSentTime());
            // Must run before clear(), because it walks mReceivedMessages.
            sendDestructReceiptMessage();
            mReceivedMessages.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Builds one DestructionCmdMessage for the queued messages. Each message whose content class
     * carries DestructionTag with destructionFlag 1 gets its UId added, a read time stored both
     * locally and on the message object, and a redraw; untagged messages are skipped. The command
     * is buffered only if at least one UId was added. For example, three queued messages with one
     * tagged give a command holding one UId.
     */
    private void sendDestructReceiptMessage() {
        DestructionCmdMessage cmd = new DestructionCmdMessage();
        for (int i = 0; i < mReceivedMessages.size(); i++) {
            Message message = mReceivedMessages.get(i);
            DestructionTag tag = message.getContent().getClass().getAnnotation(DestructionTag.class);
            if (tag != null && tag.destructionFlag() == 1) {
                // The read time is the local clock minus the delta time reported by the client.
                long timestamp = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
                cmd.getBurnMessageUIds().add(message.getUId());
                RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), timestamp, null);
                message.setReadTime(timestamp);
                // Passes the updated message to the inherited Message overload of
                // onEventMainThread, not to the event overloads in this class.
                onEventMainThread(message);
            }
        }

        if (cmd.getBurnMessageUIds().size() > 0)
            MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(getTargetId(), getConversationType(), cmd));
    }

    public void onEventMainThread(Event.UpdateMessageEvent event) {
        // A negative position means the message is not in the adapter, and nothing is redrawn.
        int position = mAdapter.findPosition(event.message.getMessageId());
        if (position >= 0) {

            int headerViewCount = mListView.getHeaderViewsCount();
            int firstPosition = mListView.getFirstVisiblePosition();
            // The child index is header count plus position minus first visible position; for
            // example, 1 header, position 5 and first visible 3 give child 3. For a row off
            // screen, getChildAt returns null and getView receives that null.
            View newView = mListView.getChildAt((headerViewCount + position) - firstPosition);
            UIMessage uiMessage = mAdapter.getItem(position);
            // The stored UIMessage takes the updated message before the row is rebound.
            uiMessage.setMessage(event.message);

            mAdapter.getView(position, newView, mListView);
        }
    }

    // 隐藏 历史消息提醒
    @Override
    public boolean showAboveIsHistoryMessage() {
        return false;
    }

    /**
     * While hidden, the superclass handling is skipped. A message of this conversation is still
     * counted, shown and queued so onResume can send its receipts; others are left alone.
     */
    @Override
    public void onEventMainThread(io.rong.imkit.model.Event.OnReceiveMessageEvent event) {
        if (isVisible) {
            super.onEventMainThread(event);
        } else if (event.getMessage().getConversationType() == getConversationType()
                && TextUtils.equals(event.getMessage().getTargetId(), getTargetId())) {
            increaseNewMessageCountIfNeed(event.getMessage());
            onEventMainThread(event.getMessage());
            mReceivedMessages.add(event.getMessage());
        }
    }

    /**
     * Keeps RceMessageListAdapter's binding, then replaces the avatar with the fixed
     * encrypted-conversation drawable.
     */
    private static class SecretChatMessageListAdapter extends RceMessageListAdapter {

        public SecretChatMessageListAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View v, int position, UIMessage data) {
            super.bindView(v, position, data);
            // The holder is read after super.bindView; if it is null, the error is logged and the
            // default avatar stays.
            MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) v.getTag();
            if (holder == null) {
                RLog.e("SecretChatListAdapter", "view holder is null !");
                return;
            }
            Uri uri = Uri.parse(String.format("drawable://%d",
                    R.drawable.rc_encrypted_conversation_portrait));
            // Received messages set the left icon; every other direction sets the right icon.
            if (data.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                holder.leftIconView.setAvatar(uri);
            } else {
                holder.rightIconView.setAvatar(uri);
            }
        }
    }
}
