/*
 * Sends a friend request to the user whose id arrives as Const.USER_ID. onCreate pre-fills the
 * verification text from the cached own profile and shows the target id, which is replaced by the
 * profile name once UserTask returns it. It also wires the send button. sendRequest calls
 * FriendTask.addFriend; on success it finishes, and on failure it re-enables the button and shows
 * a toast. Without a target id the button is disabled and gets no listener.
 */
package cn.edu.evlario.nbc.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.provider.ProviderConfig;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 向 USER_ID 指定的用户发送好友申请。验证信息默认为“我是 + 自己的名字”，可修改后发送。
 * 由会话中“添加好友”提示（RceInfoNtfMsgItemProvider）打开。
 */
public class InviteFriendActivity extends BaseActivity {
    /**
     * Target user id read from the Intent; it may be null or empty, and then nothing can be sent.
     */
    private String userId;
    private TextView nameTextView;
    private EditText messageEditText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_invite_friend);

        userId = getIntent().getStringExtra(Const.USER_ID);
        nameTextView = (TextView) findViewById(R.id.rce_invite_friend_name);
        messageEditText = (EditText) findViewById(R.id.rce_invite_friend_message);
        sendButton = (Button) findViewById(R.id.rce_invite_friend_send);

        // When the own profile is not cached, the message box stays empty instead of showing the
        // default text.
        StaffInfo myInfo = CacheTask.getInstance().getMyStaffInfo();
        if (myInfo != null) {
            String myName = displayName(myInfo);
            messageEditText.setText(getString(R.string.rce_invite_friend_default_message, myName));
            // The cursor is placed at the end so the user can append to the default text.
            messageEditText.setSelection(messageEditText.getText().length());
        }

        // Returns before the click listener is set, so the disabled button also has no action
        // attached.
        if (TextUtils.isEmpty(userId)) {
            sendButton.setEnabled(false);
            return;
        }
        // The raw id is shown until the profile arrives, so the name field is not blank while
        // loading.
        nameTextView.setText(userId);
        UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                // isFinishing stops a late lookup result from updating a screen that is closing.
                if (staffInfo != null && !isFinishing()) {
                    nameTextView.setText(displayName(staffInfo));
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_invite_friend_title);
    }

    private void sendRequest() {
        // 发送中禁止重复点击，失败后恢复
        sendButton.setEnabled(false);
        // Leading and trailing whitespace is stripped; an empty message is still sent.
        String message = messageEditText.getText().toString().trim();
        FriendTask.getInstance().addFriend(userId, message, new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean sent) {
                // Both a null result and a false result are treated as failure.
                if (sent != null && sent) {
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_invite_friend_sent, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    sendButton.setEnabled(true);
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_invite_friend_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                sendButton.setEnabled(true);
                // A reason is appended after a full-width colon only when one is available; a null
                // code gives just the plain failure text.
                String reason = errorCode == null ? ""
                        : ProviderConfig.getReminderMessage(errorCode, InviteFriendActivity.this);
                Toast.makeText(InviteFriendActivity.this,
                        getString(R.string.rce_invite_friend_failed) + (TextUtils.isEmpty(reason) ? "" : "：" + reason),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The alias takes precedence over the real name whenever it is non-empty.
     */
    private static String displayName(StaffInfo staffInfo) {
        return TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
    }
}
