// Stand-in for the chat SDK's ConversationFragment: one chat's messages, its input bar and the long-press / multi-select actions.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import io.rong.eventbus.EventBus;
import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.ExtensionHistoryUtil;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment implements IExtensionClickListener {
    private static final int PAGE_SIZE = 20;

    private Uri mUri;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private RongExtension mExtension;
    private AutoRefreshListView mList;
    private MessageListAdapter mAdapter;
    private LinearLayout mMoreActionBar;
    private OnMoreActionStateListener mMoreActionStateListener;
    private boolean mMoreActionShown;
    private boolean mResumed;
    private int mNewMessageCount;
    private PublicServiceProfile mPublicServiceProfile;

    private final RongMessageItemLongClickActionManager.MoreClickHandler mMoreClickHandler =
            new RongMessageItemLongClickActionManager.MoreClickHandler() {
                @Override
                public void onMoreClick(UIMessage message) {
                    setMoreActionState(message);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    public void setUri(Uri uri) {
        mUri = uri;
        if (mExtension != null && uri != null) {
            initFragment(uri);
        }
    }

    /** The conversation's uri: as set, else the hosting activity's data. */
    public Uri getUri() {
        if (mUri == null && getActivity() != null && getActivity().getIntent() != null) {
            mUri = getActivity().getIntent().getData();
        }
        return mUri;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        mExtension = view.findViewById(R.id.rc_extension);
        mExtension.setFragment(this);
        mExtension.setExtensionClickListener(this);
        mList = findViewById(findViewById(view, R.id.rc_layout_msg_list), R.id.rc_list);
        mMoreActionBar = view.findViewById(R.id.rc_more_action_bar);
        mAdapter = onResolveAdapter(getActivity());
        mAdapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public void onWarningViewClick(int position, Message data, View v) {
                onResendItemClick(data);
            }

            @Override
            public void onReadReceiptStateClick(Message message) {
                ConversationFragment.this.onReadReceiptStateClick(message);
            }
        });
        mList.setAdapter(mAdapter);
        mList.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {
                loadOlderMessages();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = getUri();
        if (uri != null) {
            initFragment(uri);
        }
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** Reads type and target from the uri, sets up the input bar and loads the latest messages. */
    protected void initFragment(Uri uri) {
        String type = uri.getLastPathSegment();
        mTargetId = uri.getQueryParameter("targetId");
        if (type == null || TextUtils.isEmpty(mTargetId)) {
            return;
        }
        mConversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US));
        mExtension.setConversation(mConversationType, mTargetId);
        String id = DeviceUtils.ShortMD5(RongIM.getInstance().getCurrentUserId(), mTargetId, mConversationType.getName());
        if (ExtensionHistoryUtil.getExtensionBarState(getActivity(), id, mConversationType)
                == ExtensionHistoryUtil.ExtensionBarState.VOICE) {
            mExtension.setVoiceMode(true);
        }
        mAdapter.removeAll();
        mList.resetHasMore();
        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, -1, PAGE_SIZE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(final List<Message> messages) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<UIMessage> list = toUIMessages(messages);
                                mAdapter.addCollection(0, list);
                                mAdapter.notifyDataSetChanged();
                                mList.onRefreshComplete(list.size(), PAGE_SIZE, false);
                                mList.setSelection(mAdapter.getCount() - 1);
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        clearUnread();
        RongIMClient.getInstance().getTextMessageDraft(mConversationType, mTargetId, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(final String draft) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(draft) && mExtension != null
                                && TextUtils.isEmpty(mExtension.getInputEditText().getText())) {
                            mExtension.getInputEditText().setText(draft);
                        }
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        if (mConversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || mConversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            try {
                getPublicServiceProfile(Conversation.PublicServiceType.valueOf(mConversationType.name()), mTargetId);
            } catch (IllegalArgumentException ignored) {
                // not a public service type of the data layer
            }
        }
    }

    private List<UIMessage> toUIMessages(List<Message> messages) {
        List<UIMessage> list = new ArrayList<>();
        if (messages == null) {
            return list;
        }
        List<Message> sorted = new ArrayList<>(messages);
        Collections.sort(sorted, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                int c = Long.compare(a.getSentTime(), b.getSentTime());
                return c != 0 ? c : Integer.compare(a.getMessageId(), b.getMessageId());
            }
        });
        for (Message m : sorted) {
            if (mAdapter.findPosition(m.getMessageId()) < 0) {
                list.add(UIMessage.obtain(m));
            }
        }
        return list;
    }

    private void loadOlderMessages() {
        if (mConversationType == null) {
            mList.onRefreshComplete(0, PAGE_SIZE, false);
            return;
        }
        UIMessage oldest = mAdapter.getItem(0);
        final int oldestId = oldest == null ? -1 : oldest.getMessageId();
        final long oldestTime = oldest == null ? 0 : oldest.getSentTime();
        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, oldestId, PAGE_SIZE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(final List<Message> messages) {
                        if (messages != null && messages.size() >= PAGE_SIZE) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addOlder(messages);
                                }
                            });
                            return;
                        }
                        final List<Message> local = messages == null ? new ArrayList<Message>() : messages;
                        getRemoteHistoryMessages(mConversationType, mTargetId, oldestTime, PAGE_SIZE,
                                new IHistoryDataResultCallback<List<Message>>() {
                                    @Override
                                    public void onResult(final List<Message> remote) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                List<Message> all = new ArrayList<>(local);
                                                if (remote != null) {
                                                    all.addAll(remote);
                                                }
                                                addOlder(all);
                                            }
                                        });
                                    }
                                });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mList.onRefreshComplete(0, PAGE_SIZE, true);
                            }
                        });
                    }
                });
    }

    private void addOlder(List<Message> messages) {
        List<UIMessage> list = toUIMessages(messages);
        int first = mList.getFirstVisiblePosition();
        mAdapter.addCollection(0, list);
        mAdapter.notifyDataSetChanged();
        mList.setSelection(first + list.size());
        mList.onRefreshComplete(list.size(), PAGE_SIZE, false);
    }

    /** Older messages from the server side; the stand-in data layer keeps all history locally. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count,
                                         final IHistoryDataResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, dateTime, count,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (callback != null) {
                            callback.onResult(messages);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
    }

    private void clearUnread() {
        if (mConversationType != null && mTargetId != null) {
            RongIM.getInstance().clearMessagesUnreadStatus(mConversationType, mTargetId, null);
        }
    }

    private boolean isThisConversation(Message message) {
        return message != null && mConversationType != null && message.getConversationType() == mConversationType
                && mTargetId != null && mTargetId.equals(message.getTargetId());
    }

    private boolean isAtBottom() {
        return mList == null || mList.getLastVisiblePosition() >= mList.getCount() - 2;
    }

    // ---- events -------------------------------------------------------------------------------

    /** A sent, inserted or changed message: updates its row or adds it at the end; one that isn't stored has none. */
    public void onEventMainThread(Message message) {
        if (!isThisConversation(message) || mAdapter == null
                || (RongIMClient.flagOf(message.getContent()) & io.rong.imlib.MessageTag.ISPERSISTED) == 0) {
            return;
        }
        int pos = mAdapter.findPosition(message.getMessageId());
        if (pos >= 0) {
            mAdapter.getItem(pos).setMessage(message);
            mAdapter.notifyDataSetChanged();
            return;
        }
        boolean bottom = isAtBottom();
        mAdapter.add(UIMessage.obtain(message));
        mAdapter.notifyDataSetChanged();
        if (bottom || message.getMessageDirection() == Message.MessageDirection.SEND) {
            mList.setSelection(mAdapter.getCount() - 1);
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        if (!isThisConversation(message)) {
            return;
        }
        if (message.getContent() instanceof io.rong.message.DestructionCmdMessage && mAdapter != null) {
            // The peer read these burn messages of mine: their countdown starts from the read time.
            List<String> uids = ((io.rong.message.DestructionCmdMessage) message.getContent()).getBurnMessageUIds();
            for (UIMessage row : mAdapter.getAll()) {
                if (row.getMessage().getReadTime() <= 0 && uids.contains(row.getMessage().getUId())) {
                    row.getMessage().setReadTime(message.getSentTime());
                }
            }
            mAdapter.notifyDataSetChanged();
            return;
        }
        increaseNewMessageCountIfNeed(message);
        onEventMainThread(message);
        if (mResumed) {
            clearUnread();
            readBurnMessage(message);
        }
    }

    /** A shown burn-after-reading message that counts down when visible is read now; the sender is told. */
    private void readBurnMessage(Message message) {
        MessageContent c = message.getContent();
        io.rong.imlib.DestructionTag tag = c == null ? null : c.getClass().getAnnotation(io.rong.imlib.DestructionTag.class);
        if (tag == null || !c.isDestruct() || message.getReadTime() > 0
                || tag.destructionFlag() != io.rong.imlib.DestructionTag.FLAG_COUNT_DOWN_WHEN_VISIBLE) {
            return;
        }
        long now = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
        RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), now, null);
        message.setReadTime(now);
        io.rong.message.DestructionCmdMessage cmd = new io.rong.message.DestructionCmdMessage();
        cmd.getBurnMessageUIds().add(message.getUId());
        io.rong.imlib.destruct.MessageBufferPool.getInstance().putMessageInBuffer(
                Message.obtain(message.getTargetId(), message.getConversationType(), cmd));
        onEventMainThread(message);
    }

    /** Counts messages that arrive while the list is not at its end. */
    public void increaseNewMessageCountIfNeed(Message message) {
        if (!isAtBottom()) {
            mNewMessageCount++;
        } else {
            mNewMessageCount = 0;
        }
    }

    public boolean showAboveIsHistoryMessage() {
        return true;
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        if (mAdapter == null || event.getMessageIds() == null) {
            return;
        }
        boolean changed = false;
        for (int id : event.getMessageIds()) {
            int pos = mAdapter.findPosition(id);
            if (pos >= 0) {
                mAdapter.remove(pos);
                changed = true;
            }
        }
        if (changed) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        if (mAdapter != null && event.getType() == mConversationType && event.getTargetId().equals(mTargetId)) {
            mAdapter.removeAll();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        if (event.isRecallSuccess()) {
            replaceWithRecall(event.getMessageId(), event.getRecallNotificationMessage());
        }
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        replaceWithRecall(event.getMessageId(), event.getRecallNotificationMessage());
    }

    private void replaceWithRecall(int messageId, RecallNotificationMessage notification) {
        if (mAdapter == null) {
            return;
        }
        int pos = mAdapter.findPosition(messageId);
        if (pos >= 0 && notification != null) {
            mAdapter.getItem(pos).setContent(notification);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(UserInfo userInfo) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(GroupUserInfo groupUserInfo) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // ---- input bar ------------------------------------------------------------------------------

    @Override
    public void onSendToggleClick(View v, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextMessage content = TextMessage.obtain(text);
        MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
        if (mentionedInfo != null) {
            content.setMentionedInfo(mentionedInfo);
        }
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, content), null, null,
                (IRongCallback.ISendMessageCallback) null);
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup inputBoard) {
        mExtension.setVoiceMode(!mExtension.isVoiceMode());
    }

    /** The stand-in records no voice; the button only shows. */
    @Override
    public void onVoiceInputToggleTouch(View v, MotionEvent event) {
    }

    @Override
    public void onPluginClicked(IPluginModule pluginModule, int position) {
        pluginModule.onClick(this, mExtension);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mExtension != null && (requestCode >> 8) > 0) {
            mExtension.onActivityPluginResult(requestCode, resultCode, data);
        }
    }

    /** Resends a failed message: the failed copy goes, a new one is sent. */
    public void onResendItemClick(Message message) {
        MessageContent content = message.getContent();
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
        Message fresh = Message.obtain(message.getTargetId(), message.getConversationType(), content);
        if (content instanceof MediaMessageContent) {
            RongIM.getInstance().sendMediaMessage(fresh, null, null, (IRongCallback.ISendMediaMessageCallback) null);
        } else {
            RongIM.getInstance().sendMessage(fresh, null, null, (IRongCallback.ISendMessageCallback) null);
        }
    }

    public void onReadReceiptStateClick(Message message) {
    }

    // ---- public service -------------------------------------------------------------------------

    public void getPublicServiceProfile(Conversation.PublicServiceType type, String publicServiceId) {
    }

    public void updatePublicServiceMenu(PublicServiceProfile profile) {
        mPublicServiceProfile = profile;
    }

    // ---- multi-select -------------------------------------------------------------------------

    public boolean showMoreClickItem() {
        return false;
    }

    /** The actions of the multi-select bar; delete by default. */
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = new ArrayList<>();
        actions.add(new IClickActions() {
            @Override
            public Drawable obtainDrawable(Context context) {
                return context.getResources().getDrawable(R.drawable.rc_select_multi_delete);
            }

            @Override
            public void onClick(Fragment curFragment) {
                List<Message> checked = getCheckedMessages();
                if (!checked.isEmpty()) {
                    int[] ids = new int[checked.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = checked.get(i).getMessageId();
                    }
                    RongIM.getInstance().deleteMessages(ids, null);
                }
                resetMoreActionState();
            }
        });
        return actions;
    }

    public List<Message> getCheckedMessages() {
        List<Message> list = new ArrayList<>();
        if (mAdapter != null) {
            for (UIMessage m : mAdapter.getAll()) {
                if (m.isChecked()) {
                    list.add(m.getMessage());
                }
            }
        }
        return list;
    }

    public void setMoreActionStateListener(OnMoreActionStateListener listener) {
        mMoreActionStateListener = listener;
    }

    /** Enters multi-select with this message checked; the bar of actions replaces the input bar. */
    public void setMoreActionState(UIMessage message) {
        if (mAdapter == null) {
            return;
        }
        if (message != null) {
            message.setChecked(true);
        }
        mMoreActionShown = true;
        mExtension.collapseExtension();
        mExtension.setVisibility(View.GONE);
        mMoreActionBar.removeAllViews();
        for (final IClickActions action : getMoreClickActions()) {
            ImageView item = new ImageView(getActivity());
            item.setImageDrawable(action.obtainDrawable(getActivity()));
            item.setPadding(24, 24, 24, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick(ConversationFragment.this);
                }
            });
            mMoreActionBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mMoreActionBar.setVisibility(View.VISIBLE);
        mAdapter.setSelectMode(true);
        if (message != null) {
            message.setChecked(true);
            mAdapter.notifyDataSetChanged();
        }
        if (mMoreActionStateListener != null) {
            mMoreActionStateListener.onShownMoreActionLayout();
        }
    }

    public void resetMoreActionState() {
        if (!mMoreActionShown) {
            return;
        }
        mMoreActionShown = false;
        mMoreActionBar.setVisibility(View.GONE);
        mExtension.setVisibility(View.VISIBLE);
        mAdapter.setSelectMode(false);
        if (mMoreActionStateListener != null) {
            mMoreActionStateListener.onHiddenMoreActionLayout();
        }
    }

    // ---- location sharing (the stand-in has none) -------------------------------------------------

    public boolean isLocationSharing() {
        return false;
    }

    public void showQuitLocationSharingDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.rc_ext_exit_location_sharing)
                .setPositiveButton(R.string.rc_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).setNegativeButton(R.string.rc_cancel, null).show();
    }

    /** true when back was used up here (multi-select or the open plugin panel closes). */
    public boolean onBackPressed() {
        if (mMoreActionShown) {
            resetMoreActionState();
            return true;
        }
        if (mExtension != null && mExtension.isMoreActionShown()) {
            mExtension.collapseExtension();
            return true;
        }
        return false;
    }

    // ---- lifecycle ------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        RongMessageItemLongClickActionManager.getInstance().setMoreClickHandler(showMoreClickItem() ? mMoreClickHandler : null);
        clearUnread();
    }

    /** Unsent text is kept as the conversation's draft. */
    @Override
    public void onPause() {
        mResumed = false;
        if (mExtension != null && mConversationType != null && mTargetId != null) {
            String text = mExtension.getInputEditText().getText().toString();
            RongIMClient.getInstance().saveTextMessageDraft(mConversationType, mTargetId, text, null);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mExtension != null) {
            mExtension.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (RongMessageItemLongClickActionManager.getInstance().getMoreClickHandler() == mMoreClickHandler) {
            RongMessageItemLongClickActionManager.getInstance().setMoreClickHandler(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
