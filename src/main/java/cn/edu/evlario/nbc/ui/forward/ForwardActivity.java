/*
 * Lets the user pick a recent private or group conversation and sends a set of messages into it.
 * onCreate collects the messages from the intent and closes if none are usable; otherwise it loads
 * the conversation list. Each conversation's display name, and for private chats its portrait, is
 * looked up into maps keyed by type and target id, and rows redraw as lookups finish. Tapping a
 * row asks for confirmation, after which forwardTo sends every message and finishes with a result
 * code.
 */
package cn.edu.evlario.nbc.ui.forward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发：从最近的单聊、群聊会话中选一个目标，确认后把消息逐条发过去。
 * 两种启动方式：
 * 显式启动，ForwardConst.SINGLE_FORWARD = true 且 ForwardConst.FORWARD_MESSAGE 为一条 Message；
 * 隐式 action "cn.rongcloud.action.Forward"，"message_list" 为 ArrayList&lt;Message&gt;（"single_transmit" 表示逐条转发，本页总是逐条发送）。
 * 发送后返回 RESULT_OK；由多选启动（ForwardConst.FROM_MULTI_SELECT）时返回 ForwardConst.RESULT_FORWARD_DONE。
 */
public class ForwardActivity extends BaseActivity {

    /**
     * Holds only messages with non-null content, so forwardTo can call getContent without a check.
     */
    private final ArrayList<Message> forwardMessages = new ArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();
    /**
     * Keyed by key(); a missing or empty entry makes the row fall back to the raw target id.
     */
    private final Map<String, String> names = new HashMap<>();
    /**
     * Only private-chat lookups add entries; group rows pass a null URL with the group default
     * image.
     */
    private final Map<String, String> portraits = new HashMap<>();
    private ConversationAdapter adapter;
    private TextView emptyView;
    private boolean fromMultiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_forward);
        if (actionBar != null) {
            actionBar.setTitle(R.string.rce_forward_select_conversation);
        }
        readMessages(getIntent());
        // Nothing usable to forward, so the user sees a notice and the page closes before any list
        // is built.
        if (forwardMessages.isEmpty()) {
            Toast.makeText(this, R.string.rce_forward_no_message, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ListView listView = findViewById(R.id.rce_forward_list);
        emptyView = findViewById(R.id.rce_forward_empty);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        loadConversations();
    }

    /**
     * 同时接受两种启动参数
     */
    private void readMessages(Intent intent) {
        if (intent == null) {
            return;
        }
        // Read first, so the result code is known whichever launch form supplied the messages.
        fromMultiSelect = intent.getBooleanExtra(ForwardConst.FROM_MULTI_SELECT, false);
        if (intent.getBooleanExtra(ForwardConst.SINGLE_FORWARD, false)) {
            Message message = intent.getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
            if (message != null && message.getContent() != null) {
                forwardMessages.add(message);
            }
        }
        // Read whether or not SINGLE_FORWARD is set. An intent carrying both extras forwards the
        // single message first and then the list, with null or contentless entries dropped.
        ArrayList<Message> list = intent.getParcelableArrayListExtra(ForwardConst.MESSAGE_LIST);
        if (list != null) {
            for (Message message : list) {
                if (message != null && message.getContent() != null) {
                    forwardMessages.add(message);
                }
            }
        }
    }

    private void loadConversations() {
        // Only PRIVATE and GROUP conversations are requested, and each success replaces the whole
        // list.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.clear();
                if (list != null) {
                    conversations.addAll(list);
                }
                // Group names come synchronously from the local database; private names arrive
                // later, and each one triggers its own redraw.
                for (Conversation conversation : conversations) {
                    resolveName(conversation);
                }
                emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // conversations is left as it was, and the empty hint is shown.
                emptyView.setVisibility(View.VISIBLE);
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    /**
     * The key includes the type, so a private chat and a group with the same target id, say 42, do
     * not share a name or portrait.
     */
    private static String key(Conversation conversation) {
        return conversation.getConversationType().getName() + ":" + conversation.getTargetId();
    }

    private void resolveName(final Conversation conversation) {
        final String key = key(conversation);
        final String targetId = conversation.getTargetId();
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            // Only the stored group record is read; without a stored name the row shows the target
            // id.
            GroupInfo groupInfo = GroupTask.getInstance().getGroupInfoFromDb(targetId);
            if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getName())) {
                names.put(key, groupInfo.getName());
            }
        } else {
            UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // A callback that lands after the page has started finishing is ignored, as is
                    // a null staff record.
                    if (staffInfo == null || isFinishing()) {
                        return;
                    }
                    // A non-empty alias wins over the real name.
                    names.put(key, TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias());
                    portraits.put(key, staffInfo.getPortraitUrl());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private String displayName(Conversation conversation) {
        String name = names.get(key(conversation));
        // An unknown or empty name shows the raw target id instead.
        return TextUtils.isEmpty(name) ? conversation.getTargetId() : name;
    }

    private void confirmForward(final Conversation conversation) {
        String message = getString(R.string.rce_forward_confirm_format, displayName(conversation));
        PromptDialog.newInstance(this, getString(R.string.rce_forward_message), message)
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Sending happens only after the positive button; the negative button does
                        // nothing here.
                        forwardTo(conversation.getConversationType(), conversation.getTargetId());
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                }).show();
    }

    private void forwardTo(Conversation.ConversationType type, String targetId) {
        // Each message is sent separately, in the order read from the intent, regardless of the
        // single_transmit flag.
        for (Message source : forwardMessages) {
            MessageContent content = source.getContent();
            // 转发时不带原消息的 @ 信息
            content.setMentionedInfo(null);
            // The source's content object is reused with its mention info already cleared, so the
            // source message's content changes too. A new Message wraps that content for the
            // chosen target.
            Message message = Message.obtain(targetId, type, content);
            // No send callback is passed and the loop does not wait for sends to complete, so the
            // toast and finish follow at once.
            RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        }
        Toast.makeText(this, R.string.rce_forward_success, Toast.LENGTH_SHORT).show();
        // Example: a launch with FROM_MULTI_SELECT true returns RESULT_FORWARD_DONE; any other
        // launch returns RESULT_OK.
        setResult(fromMultiSelect ? ForwardConst.RESULT_FORWARD_DONE : RESULT_OK);
        finish();
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Conversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the click listener is set again below to point at this
            // position's conversation.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_forward_conversation, parent, false);
            }
            final Conversation conversation = getItem(position);
            // 整行可点击，点击后确认转发
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmForward(conversation);
                }
            });
            AsyncImageView portrait = convertView.findViewById(R.id.rce_forward_portrait);
            TextView name = convertView.findViewById(R.id.rce_forward_name);
            name.setText(displayName(conversation));
            // Group rows, and private rows whose lookup has not finished, have no URL here and
            // rely on the default drawable chosen by type.
            String url = portraits.get(key(conversation));
            portrait.setAvatar(url, conversation.getConversationType() == Conversation.ConversationType.GROUP
                    ? R.drawable.rce_default_group_portrait : R.drawable.rce_default_portrait);
            return convertView;
        }
    }
}
