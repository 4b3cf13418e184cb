/*
 * Extends the message list adapter to show a read-receipt status next to the user's own messages
 * in a group. setMemberCount stores the group size and redraws the list. bindView first runs the
 * base binding, then fills the view holder's readReceipt text from the message's ReadReceiptInfo.
 * Taps on that status go to the item handler listener saved by setOnItemHandlerListener. No
 * receipt status is drawn until a positive member count has been set.
 */
package cn.edu.evlario.nbc.ui.chat.provider;

import android.content.Context;
import android.view.View;

import cn.edu.evlario.nbc.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReadReceiptInfo;

import java.util.HashMap;

/**
 * 会话界面的消息列表适配器（ChatFragment、SecretChatFragment 使用）。
 * 记录群成员数（ChatActivity 取到群信息后设置），自己在群里发出的、带已读回执请求的消息
 * 在气泡旁显示“N人未读”或“全部已读”，点击打开回执详情（ChatFragment.onReadReceiptStateClick）。
 */
public class RceMessageListAdapter extends MessageListAdapter {
    /**
     * Group member count, including the sender; a value of zero or less disables the receipt
     * status.
     */
    private int memberCount;
    private OnItemHandlerListener itemHandlerListener;

    public RceMessageListAdapter(Context context) {
        super(context);
    }

    /**
     * 群成员数变化后刷新列表，已显示的回执随之更新。
     */
    public void setMemberCount(int count) {
        // Only a real change triggers notifyDataSetChanged, so setting the same count again does
        // not rebind the whole list.
        if (memberCount != count) {
            memberCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        super.setOnItemHandlerListener(listener);
        // Kept in this class because the receipt click handler below calls it; super still
        // receives the same listener.
        itemHandlerListener = listener;
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        super.bindView(v, position, data);
        // Only sent messages in group conversations with a known member count qualify; any other
        // row keeps exactly what super.bindView drew.
        if (data == null || data.getConversationType() != Conversation.ConversationType.GROUP
                || data.getMessageDirection() != Message.MessageDirection.SEND || memberCount <= 0) {
            return;
        }
        Object tag = v.getTag();
        // Skipped when the row tag is not a ViewHolder or when its layout has no receipt view.
        if (!(tag instanceof ViewHolder) || ((ViewHolder) tag).readReceipt == null) {
            return;
        }
        final Message message = data.getMessage();
        ReadReceiptInfo info = message == null ? null : message.getReadReceiptInfo();
        if (info == null || !info.isReadReceiptMessage()) {
            return;
        }
        HashMap<String, Long> readers = info.getRespondUserIdList();
        int readCount = readers == null ? 0 : readers.size();
        // 除自己以外的成员中还没读的人数
        int unread = Math.max(0, memberCount - 1 - readCount);
        ViewHolder holder = (ViewHolder) tag;
        holder.readReceipt.setText(unread == 0
                ? v.getContext().getString(R.string.rce_read_receipt_all_read)
                : v.getContext().getString(R.string.rce_read_receipt_unread_count, unread));
        holder.readReceipt.setVisibility(View.VISIBLE);
        // The listener captures the final message, so a tap reports the message that was bound at
        // this point.
        holder.readReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemHandlerListener != null) {
                    itemHandlerListener.onReadReceiptStateClick(message);
                }
            }
        });
    }
}
