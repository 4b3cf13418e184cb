/*
 * Lets the user set an alias for another user and, if they are not yet friends, send a friend
 * request. onCreate reads the extras, fills the alias box and asks FriendTask asynchronously
 * whether the user is already a friend. That answer decides whether to show a tip or the add
 * button. Saving compares the trimmed input with the original alias. If nothing changed it just
 * closes; otherwise it calls UserTask.setAlias behind a loading dialog and, on success, returns
 * the new alias. The add button stays disabled while a request is in flight and is re-enabled only
 * on failure.
 */
package cn.edu.evlario.nbc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;

/**
 * 联系人设置：给对方设置备注名，不是好友时可以加好友。
 * extras：Const.USER_ID、Const.USER_NAME、Const.USER_ALIAS、"isAddFriend"（对方的加好友权限：
 * "0" 允许，"1" 仅教职工，"2" 不允许，空串为未知）。
 * 备注保存后返回 RESULT_OK，带 Const.USER_ID、Const.USER_NAME 和 Const.USER_ALIAS（删除备注时为空串）。
 */
public class SetUserProfileActivity extends BaseActivity {

    private String userId;
    private String name;
    /**
     * The alias the page was opened with; it is the baseline for detecting a change.
     */
    private String alias;
    private EditText aliasEdit;
    private Button addFriendButton;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_set_user_profile);

        Intent intent = getIntent();
        userId = intent.getStringExtra(Const.USER_ID);
        alias = intent.getStringExtra(Const.USER_ALIAS);
        name = intent.getStringExtra(Const.USER_NAME);
        // The flag is a string. Only "2" blocks the add button, so "0", "1", an empty string or a
        // missing extra all allow it.
        String friendFlag = intent.getStringExtra("isAddFriend");

        ((TextView) findViewById(R.id.rce_user_profile_name)).setText(name);
        aliasEdit = findViewById(R.id.rce_user_profile_alias);
        aliasEdit.setText(alias);
        if (!TextUtils.isEmpty(alias)) {
            // Puts the cursor after the existing alias.
            aliasEdit.setSelection(alias.length());
        }
        findViewById(R.id.rce_user_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlias();
            }
        });

        addFriendButton = findViewById(R.id.rce_user_profile_add_friend);
        final TextView friendTip = findViewById(R.id.rce_user_profile_friend_tip);
        // Both start hidden and change only in the isFriend callback, so with an empty userId
        // neither ever appears.
        addFriendButton.setVisibility(View.GONE);
        friendTip.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(userId)) {
            // Example: "1" gives allowed = true and the button appears for a non-friend; "2" shows
            // the not-allowed tip instead.
            final boolean allowed = !"2".equals(friendFlag);
            FriendTask.getInstance().isFriend(userId, new SimpleResultCallback<Boolean>() {
                @Override
                public void onSuccessOnUiThread(Boolean isFriend) {
                    // A null answer is treated as not a friend.
                    if (isFriend != null && isFriend) {
                        friendTip.setText(R.string.rce_user_profile_is_friend);
                        friendTip.setVisibility(View.VISIBLE);
                    } else if (allowed) {
                        addFriendButton.setVisibility(View.VISIBLE);
                    } else {
                        friendTip.setText(R.string.rce_user_profile_friend_not_allowed);
                        friendTip.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // The listener is attached even while hidden; the button can only become visible in the
        // branch where userId is non-empty.
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_user_profile_title);
    }

    private void saveAlias() {
        // Trimmed input; an empty result means the alias is removed, and an empty string is sent.
        final String newAlias = aliasEdit.getText().toString().trim();
        // A null original alias compares as "", so opening without an alias and saving empty just
        // closes. Example: alias "Tom" with input " Tom " trims to equal, so the page finishes
        // without a request. Finishing on this path leaves the default RESULT_CANCELED.
        if (TextUtils.isEmpty(userId) || TextUtils.equals(newAlias, alias == null ? "" : alias)) {
            finish();
            return;
        }
        // Closes the keyboard before the loading dialog covers the screen.
        Utils.closeKeyBoard(this, aliasEdit);
        loadingDialog = LoadingDialog.create(this).show();
        UserTask.getInstance().setAlias(userId, newAlias, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                dismissLoading();
                // Updates the baseline even though the page finishes immediately after.
                alias = newAlias;
                Intent data = new Intent();
                data.putExtra(Const.USER_ID, userId);
                data.putExtra(Const.USER_ALIAS, newAlias);
                data.putExtra(Const.USER_NAME, name);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // The page stays open with the input kept, so the user can retry.
                dismissLoading();
                Toast.makeText(SetUserProfileActivity.this, R.string.rce_setting_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addFriend() {
        // Disabled to block repeated requests; after a success it stays disabled.
        addFriendButton.setEnabled(false);
        FriendTask.getInstance().addFriend(userId, getString(R.string.rce_user_profile_friend_request), new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean sent) {
                // The same toast is shown whatever Boolean comes back.
                Toast.makeText(SetUserProfileActivity.this, R.string.rce_user_profile_friend_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                addFriendButton.setEnabled(true);
                Toast.makeText(SetUserProfileActivity.this, R.string.rce_setting_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dismissLoading() {
        // The dialog is null if saveAlias never reached the request.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
