// Stand-in for the chat SDK's ConversationListFragment: the conversation list, kept current from the data layer's events.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConversationListAdapter.OnPortraitItemClick {

    private static final Conversation.ConversationType[] DEFAULT_TYPES = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION,
            Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,
            Conversation.ConversationType.APP_PUBLIC_SERVICE};

    private Uri mUri;
    private Conversation.ConversationType[] mTypes = DEFAULT_TYPES;
    private ListView mList;
    private ConversationListAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The types to list are the query parameters of the uri named after the type (e.g. private=false). */
    public void setUri(Uri uri) {
        mUri = uri;
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            // Only whether the parameter is present counts here, since its value is never read, so
            // private=false and private=true both list private conversations the same way; the
            // SDK's fragment instead reads a value of true as showing that type folded into one
            // aggregate row, and false as listing each conversation separately.
            if (uri.getQueryParameter(t.getName()) != null) {
                types.add(t);
            }
        }
        if (!types.isEmpty()) {
            mTypes = types.toArray(new Conversation.ConversationType[0]);
        }
        if (mAdapter != null) {
            getConversationList();
        }
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        mList = view.findViewById(R.id.rc_list);
        List<View> headers = onAddHeaderView();
        if (headers != null) {
            for (View h : headers) {
                mList.addHeaderView(h);
            }
        }
        mAdapter = onResolveAdapter(getActivity());
        mAdapter.setOnPortraitItemClick(this);
        mList.setAdapter(mAdapter);
        mList.setEmptyView(view.findViewById(R.id.rc_conversation_list_empty_layout));
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
        return view;
    }

    /** Views shown above the list; subclasses add theirs to the returned list. */
    protected List<View> onAddHeaderView() {
        return new ArrayList<>();
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        getConversationList();
    }

    /** Reloads the whole list from the data layer. */
    private void getConversationList() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter == null) {
                            return;
                        }
                        mAdapter.clear();
                        if (conversations != null) {
                            for (Conversation c : conversations) {
                                UIConversation ui = UIConversation.obtain(getContext(), c);
                                mAdapter.add(ui);
                                onUIConversationCreated(ui);
                            }
                        }
                        sortList();
                        mAdapter.notifyDataSetChanged();
                        onFinishLoadConversationList(0);
                        onUnreadCountChanged();
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinishLoadConversationList(0);
                    }
                });
            }
        }, mTypes);
    }

    private void sortList() {
        Collections.sort(mAdapter.getAll(), new Comparator<UIConversation>() {
            @Override
            public int compare(UIConversation a, UIConversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getUIConversationTime(), a.getUIConversationTime());
            }
        });
    }

    private boolean isListed(Conversation.ConversationType type) {
        for (Conversation.ConversationType t : mTypes) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /** Re-reads one conversation and puts it in its place (adds it when new). */
    private void refreshConversation(final Conversation.ConversationType type, final String targetId) {
        if (type == null || targetId == null || !isListed(type)) {
            return;
        }
        RongIMClient.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(final Conversation conversation) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter == null) {
                            return;
                        }
                        int pos = mAdapter.findPosition(type, targetId);
                        if (conversation == null) {
                            if (pos >= 0) {
                                mAdapter.remove(pos);
                            }
                        } else if (pos >= 0) {
                            mAdapter.getItem(pos).update(getContext(), conversation);
                        } else {
                            UIConversation ui = UIConversation.obtain(getContext(), conversation);
                            mAdapter.add(ui);
                            onUIConversationCreated(ui);
                        }
                        sortList();
                        mAdapter.notifyDataSetChanged();
                        onUnreadCountChanged();
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    /** Hook: the whole list is loaded (left = conversations still to come). */
    public void onFinishLoadConversationList(int left) {
    }

    /** Hook: an item was made from a conversation. */
    public void onUIConversationCreated(UIConversation uiConversation) {
    }

    /** Hook: unread counts of the list may have changed. */
    public void onUnreadCountChanged() {
    }

    /** Redraws the row of this item. */
    public void updateListItem(UIConversation uiConversation) {
        if (mAdapter == null || mList == null) {
            return;
        }
        int pos = mAdapter.findPosition(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
        if (pos < 0) {
            return;
        }
        int child = pos + mList.getHeaderViewsCount() - mList.getFirstVisiblePosition();
        View v = mList.getChildAt(child);
        if (v != null) {
            mAdapter.getView(pos, v, mList);
        }
    }

    // ---- events ---------------------------------------------------------------------------------

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message m = event.getMessage();
        refreshConversation(m.getConversationType(), m.getTargetId());
    }

    public void onEventMainThread(Message message) {
        refreshConversation(message.getConversationType(), message.getTargetId());
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        getConversationList();
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        refreshConversation(event.getType(), event.getTargetId());
    }

    public void onEventMainThread(Event.ConversationChangedEvent event) {
        refreshConversation(event.getType(), event.getTargetId());
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        getConversationList();
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        refreshConversation(event.getConversationType(), event.getTargetId());
    }

    public void onEventMainThread(Event.ConversationRemoveEvent event) {
        if (mAdapter == null) {
            return;
        }
        int pos = mAdapter.findPosition(event.getType(), event.getTargetId());
        if (pos >= 0) {
            mAdapter.remove(pos);
            mAdapter.notifyDataSetChanged();
            onUnreadCountChanged();
        }
    }

    public void onEventMainThread(UserInfo userInfo) {
        refreshNames();
    }

    public void onEventMainThread(GroupUserInfo groupUserInfo) {
        refreshNames();
    }

    private void refreshNames() {
        if (mAdapter == null) {
            return;
        }
        for (UIConversation c : mAdapter.getAll()) {
            c.refreshNames(getContext());
        }
        mAdapter.notifyDataSetChanged();
    }

    // ---- clicks ---------------------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (!(item instanceof UIConversation)) {
            return;
        }
        UIConversation c = (UIConversation) item;
        RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getConversationTargetId(),
                c.getUIConversationTitle());
    }

    /** Long press: put on top / take off top, remove from the list. */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (!(item instanceof UIConversation)) {
            return false;
        }
        final UIConversation c = (UIConversation) item;
        String[] items = {getString(c.isTop() ? R.string.rc_conversation_list_dialog_cancel_top
                : R.string.rc_conversation_list_dialog_set_top), getString(R.string.rc_conversation_list_dialog_remove)};
        OptionsPopupDialog.newInstance(getActivity(), items).setOptionsPopupDialogListener(
                new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(int which) {
                        if (which == 0) {
                            RongIM.getInstance().setConversationToTop(c.getConversationType(), c.getConversationTargetId(),
                                    !c.isTop(), null);
                        } else {
                            RongIM.getInstance().removeConversation(c.getConversationType(), c.getConversationTargetId(), null);
                        }
                    }
                }).show();
        return true;
    }

    @Override
    public void onPortraitItemClick(View v, UIConversation data) {
        RongIM.getInstance().startConversation(getActivity(), data.getConversationType(), data.getConversationTargetId(),
                data.getUIConversationTitle());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
