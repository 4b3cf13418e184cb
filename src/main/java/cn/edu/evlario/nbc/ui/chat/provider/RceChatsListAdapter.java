/*
 * Adds nothing to ConversationListAdapter beyond its constructor; drawing each row is left to the
 * conversation providers registered for its type.
 */
package cn.edu.evlario.nbc.ui.chat.provider;

import android.content.Context;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * 主界面会话列表的适配器（ChatsFragment 使用）。各会话类型的行由 ProviderConfig 注册的
 * 会话模板（PrivateChatItemProvider、GroupChatItemProvider、RceEncryptedChatItemProvider）绘制。
 */
public class RceChatsListAdapter extends ConversationListAdapter {

    public RceChatsListAdapter(Context context) {
        super(context);
    }
}
