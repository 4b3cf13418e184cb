/*
 * Password change screen. A shared TextWatcher enables the confirm button only while all three
 * fields are non-empty. submit then checks that the new password matches its confirmation and is 6
 * to 16 characters long, and calls AuthTask.changePassword with a loading dialog shown. On success
 * the user is logged out and sent to the login page; on failure the error code is mapped to a
 * toast and the user stays on the form.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.config.NotificationModule;
import cn.edu.evlario.nbc.lock.manager.LockManager;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.login.LoginActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.ClearWriteEditText;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;

/**
 * 修改密码：原密码、新密码（6-16 位）、确认新密码。成功后退出登录，回到登录页重新登录。
 */
public class SetPasswordActivity extends BaseActivity {

    private ClearWriteEditText oldPwd;
    private ClearWriteEditText newPwd;
    private ClearWriteEditText confirmPwd;
    private Button okButton;
    /**
     * Created for each submit and dismissed through dismissLoading on either outcome.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_set_password);
        oldPwd = findViewById(R.id.rce_set_pwd_old);
        newPwd = findViewById(R.id.rce_set_pwd_new);
        confirmPwd = findViewById(R.id.rce_set_pwd_confirm);
        okButton = findViewById(R.id.rce_set_pwd_ok);
        // Starts disabled because all three fields start empty.
        okButton.setEnabled(false);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks all three fields on every change, whichever field fired, so clearing any
                // one of them disables the button again.
                okButton.setEnabled(oldPwd.getText().length() > 0 && newPwd.getText().length() > 0
                        && confirmPwd.getText().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        oldPwd.addTextChangedListener(watcher);
        newPwd.addTextChangedListener(watcher);
        confirmPwd.addTextChangedListener(watcher);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_set_password_title);
    }

    private void submit() {
        String oldText = oldPwd.getText();
        String newText = newPwd.getText();
        // The match is checked before the length, so a mismatched pair reports the mismatch even
        // if the new password is also too short.
        if (!newText.equals(confirmPwd.getText())) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_change_password_not_equal));
            return;
        }
        // Bounds are inclusive: 6 and 16 characters pass, while 5 or 17 are rejected. Nothing else
        // about the content is checked here, so the server can still answer
        // USER_PASSWORD_FORMAT_ERROR.
        if (newText.length() < 6 || newText.length() > 16) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_password_format_error));
            return;
        }
        Utils.closeKeyBoard(this, null);
        loadingDialog = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_set_password_saving)).show();
        // The new password is the first argument and the old one the second.
        AuthTask.getInstance().changePassword(newText, oldText, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                dismissLoading();
                Toast.makeText(SetPasswordActivity.this, R.string.rce_change_password_relogin, Toast.LENGTH_SHORT).show();
                // Logout happens only after the server confirms the change.
                logout();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                dismissLoading();
                // Only three codes get their own message; any other code, including null, falls
                // back to the generic failure text.
                if (RceErrorCode.USER_OLD_PASSWORD_INVALID.equals(errorCode)) {
                    Utils.showErrorMessageToast(SetPasswordActivity.this, getString(R.string.rce_old_password_error));
                } else if (RceErrorCode.USER_PASSWORD_FORMAT_ERROR.equals(errorCode)) {
                    Utils.showErrorMessageToast(SetPasswordActivity.this, getString(R.string.rce_new_password_invalid));
                } else if (RceErrorCode.NETWORK_ERROR.equals(errorCode)) {
                    Utils.showErrorMessageToast(SetPasswordActivity.this, getString(R.string.rce_group_network_error));
                } else {
                    Utils.showErrorMessageToast(SetPasswordActivity.this, getString(R.string.rce_change_password_failed));
                }
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** 与设置页"退出登录"相同：退出、清通知、回到登录页、要求重新解锁。 */
    private void logout() {
        AuthTask.getInstance().logout(null);
        NotificationModule.removeCount(getApplicationContext());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(Const.LOGOUT, true);
        // NEW_TASK combined with CLEAR_TASK removes every existing activity, so pressing back on
        // the login page cannot return to the logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        LockManager.getInstance().setLockState(1);
        finish();
    }
}
