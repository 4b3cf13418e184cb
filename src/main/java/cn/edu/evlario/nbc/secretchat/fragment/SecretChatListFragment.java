/*
 * A conversation list for secret chats built on ConversationListFragment. It keeps the adapter,
 * list view and context it creates so it can react to two events. When an encrypted conversation
 * is terminated, its stored draft is cleared, and its row is rebound if that row is on screen.
 * When a conversation is removed, its self-destruct timer is cleared through SecretChatTask after
 * the superclass handling.
 */
package cn.edu.evlario.nbc.secretchat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.tasks.SecretChatTask;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class SecretChatListFragment extends ConversationListFragment {

    private ConversationListAdapter mAdapter;
    private Context mContext;
    private ListView mListView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken once the activity exists; the remove handler passes it to SecretChatTask.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.rc_list);
        return view;
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        mAdapter = super.onResolveAdapter(context);
        return mAdapter;
    }

    /**
     * 清除秘密会话草稿
     */
    public void onEventMainThread(Event.EncryptedConversationTerminatedEvent event) {
        // The stored draft is cleared first, even when the conversation has no row in the adapter.
        RongIMClient.getInstance().saveTextMessageDraft(Conversation.ConversationType.ENCRYPTED, event.targetId,
                "",null);
        int position = mAdapter.findPosition(Conversation.ConversationType.ENCRYPTED, event.targetId);
        if (position < 0) {
            return;
        }
        // The in-memory item is updated too, so the rebound row shows no draft.
        mAdapter.getItem(position).setDraft("");
        int firstItem = mListView.getFirstVisiblePosition();
        int lastItem = mListView.getLastVisiblePosition();
        // Only rows between the first and last visible positions have a child view; for example,
        // first 2, last 8, one header and position 4 give child index 3.
        if(position >= firstItem && position <= lastItem) {
            int headerViewCount = mListView.getHeaderViewsCount();

            View view = mListView.getChildAt(position - firstItem + headerViewCount);
            mAdapter.getView(position, view, mListView);
        }
    }

    @Override
    public void onEventMainThread(Event.ConversationRemoveEvent removeEvent) {
        super.onEventMainThread(removeEvent);
        // 从会话界面 列表中移除, 清除计时器
        SecretChatTask.clearSelfDestructTime(mContext, removeEvent.getTargetId());
    }
}
