/*
 * Shared settings screen for one conversation. onCreate reads the conversation type, target id and
 * name from the intent and wires the clear-history button. It then loads the stored top and mute
 * flags from the enterprise database, and only after that attaches the switch listeners.
 * Subclasses call super.onCreate first, then fill the header with setHeader and show or hide the
 * parts of the shared layout they need. The bindingSwitches flag is shared between the loader and
 * the listeners, so switches set from stored data do not write those values back. Toggling a
 * switch calls the enterprise library, while clearing history passes through a confirmation dialog
 * to the IM kit.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.ConversationInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * 聊天设置页的公共部分：置顶聊天、消息免打扰、清空聊天记录。
 * 参数：Const.CONVERSATION_TYPE（int）、Const.TARGET_ID、Const.NAME。
 * 置顶与免打扰以企业库的会话记录为准（会话列表据此同步），由企业库写入并同步到 IM 会话。
 */
public abstract class ChatDetailBaseActivity extends BaseActivity {

    /**
     * Protected so subclasses can use the values read from the intent in their own onCreate, after
     * super.onCreate returns.
     */
    protected Conversation.ConversationType conversationType;
    protected String targetId;
    protected String name;

    private Switch topSwitch;
    private Switch muteSwitch;
    /**
     * True only while loadSwitchStates sets the switches from stored data; the listeners skip
     * writes while it is set, so setChecked there does not call setTop or setMute.
     */
    private boolean bindingSwitches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_chat_detail);
        // A missing type extra falls back to the private-chat value, so an intent without it is
        // treated as a one-to-one conversation.
        int typeValue = getIntent().getIntExtra(Const.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue());
        conversationType = Conversation.ConversationType.setValue(typeValue);
        targetId = getIntent().getStringExtra(Const.TARGET_ID);
        name = getIntent().getStringExtra(Const.NAME);
        if (actionBar != null) {
            actionBar.setTitle(R.string.rce_chat_detail_title);
        }
        topSwitch = findViewById(R.id.rce_detail_top);
        muteSwitch = findViewById(R.id.rce_detail_mute);
        findViewById(R.id.rce_detail_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearMessages();
            }
        });
        // Started before the listeners below are attached, but its result is applied in a
        // callback, so the listeners still check bindingSwitches instead of relying on this order
        // alone.
        loadSwitchStates();
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!bindingSwitches) {
                    setTop(isChecked);
                }
            }
        });
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!bindingSwitches) {
                    setMute(isChecked);
                }
            }
        });
    }

    /**
     * 页面标题下方的名称区
     */
    protected void setHeader(String title, String desc) {
        TextView nameView = findViewById(R.id.rce_detail_name);
        TextView descView = findViewById(R.id.rce_detail_desc);
        nameView.setText(title == null ? "" : title);
        // Null and empty descriptions both hide the second line, so callers pass null when there
        // is nothing to show.
        if (desc == null || desc.isEmpty()) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
    }

    private void loadSwitchStates() {
        ConversationTask.getInstance().getConversationInfoListFromDb(new SimpleResultCallback<ArrayList<ConversationInfo>>() {
            @Override
            public void onSuccessOnUiThread(ArrayList<ConversationInfo> infos) {
                // Skipped when the activity is finishing, so the views of a closing screen are not
                // updated.
                if (infos == null || isFinishing()) {
                    return;
                }
                for (ConversationInfo info : infos) {
                    // A match needs both the numeric type and the target id, and the loop stops at
                    // the first match; if none matches, both switches keep their layout default.
                    if (info.getConversationType() == conversationType.getValue() && info.getTargetId().equals(targetId)) {
                        bindingSwitches = true;
                        topSwitch.setChecked(info.isTop());
                        muteSwitch.setChecked(info.isMute());
                        bindingSwitches = false;
                        break;
                    }
                }
            }
        });
    }

    private void setTop(boolean top) {
        // 企业库写入会话记录并同步到 IM 会话
        ConversationTask.getInstance().setConversationTop(conversationType, targetId, top, null);
    }

    /**
     * Passes no callback, so nothing here reacts to success or failure and the switch keeps the
     * state the user set.
     */
    private void setMute(boolean mute) {
        ConversationTask.getInstance().setConversationMute(conversationType, targetId, mute, null);
    }

    private void confirmClearMessages() {
        PromptDialog.newInstance(this, getString(R.string.rce_chat_detail_clear),
                getString(R.string.rce_chat_detail_clear_confirm))
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Runs only after the user confirms; either outcome is reported with a
                        // short toast.
                        RongIM.getInstance().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                Toast.makeText(ChatDetailBaseActivity.this, R.string.rce_chat_detail_clear_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Toast.makeText(ChatDetailBaseActivity.this, R.string.rce_chat_detail_clear_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                }).show();
    }
}
