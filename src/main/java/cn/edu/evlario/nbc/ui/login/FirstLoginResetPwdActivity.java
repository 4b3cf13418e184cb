/*
 * Forces a new password on first login: the old password comes from the launching intent, the OK
 * button is enabled only while both fields hold text, and the two entries must match and be 6 to
 * 16 characters before AuthTask is asked to change the password. Success and most failures log the
 * user out and restart LoginActivity on a cleared task. A format error keeps the user here with a
 * toast, and a network error shows a dialog so the user can try again.
 */
package cn.edu.evlario.nbc.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.config.NotificationModule;
import cn.edu.evlario.nbc.ui.BaseNoActionbarActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.ClearWriteEditText;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;

public class FirstLoginResetPwdActivity extends BaseNoActionbarActivity {

    /**
     * Taken from the runtime class, so log lines carry the name of whatever class is actually
     * running.
     */
    private final String TAG = this.getClass().getSimpleName();
    private ClearWriteEditText newPwd;
    private ClearWriteEditText confirmPwd;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_login_reset_pwd);
        initView();
    }

    private void initView() {
        newPwd = (ClearWriteEditText) findViewById(R.id.rce_login_reset_pwd);
        confirmPwd = (ClearWriteEditText) findViewById(R.id.rce_login_reset_confirm_pwd);
        okBtn = (Button) findViewById(R.id.rce_login_reset_pwd_ok);

        initClearEditTextListener();
        okBtn.setOnClickListener(resetPwd);
    }

    private void initClearEditTextListener() {
        newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only while both fields are non-empty, so the other field
                // is read on every change; typing "a" here while confirmPwd is empty keeps it
                // disabled.
                if (charSequence.length() >= 1 && !TextUtils.isEmpty(confirmPwd.getText())) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPwd.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View view) {
                // Clearing the new password also clears the confirmation, whose watcher then
                // disables the OK button.
                confirmPwd.setText("");
            }
        });

        confirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() >= 1 && !TextUtils.isEmpty(newPwd.getText())) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    View.OnClickListener resetPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a click on okBtn starts a reset, even if this listener is attached to another
            // view.
            if (v == okBtn) {
                handleResetPwd();
            }
        }
    };


    private void handleResetPwd() {

        // Both values arrive as extras on the launching intent; an absent extra is read as null.
        String oldPwd = getIntent().getStringExtra("login_oldPwd");
        final String account = getIntent().getStringExtra("login_account");
        String pwdNew = newPwd.getText();
        String pwdConfirm = confirmPwd.getText();

        // Equality is checked before length, so "abc" against "abd" reports a mismatch rather than
        // a format error.
        if (!pwdNew.equals(pwdConfirm)) {
            Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_change_password_not_equal));
            return;
        }

        // Length must be 6 to 16 characters inclusive: "abc12" (5 characters) or a 17-character
        // entry is rejected here, before any server call.
        if (!isPasswordLengthValid(pwdNew) || !isPasswordLengthValid(pwdConfirm)) {
            Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_password_format_error));
            return;
        }
        // The new password is passed first and the old one second; both callbacks run on the UI
        // thread, so they can show toasts and start activities directly.
        AuthTask.getInstance().changePassword(pwdNew, oldPwd, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                RceLog.d(TAG, "changePwdSuccess");
                Toast.makeText(FirstLoginResetPwdActivity.this, getString(R.string.rce_change_password_relogin), Toast.LENGTH_LONG).show();
                backToLogin();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                RceLog.d(TAG, "changePwdFail: " + errorCode);
                // The cached flag is cleared on every failure, including a network error where the
                // user stays on this screen.
                CacheTask.getInstance().setFirstResetPwdSuccess(false);
                // Either old-password rejection means the stored credentials no longer match, so
                // the session ends and the user must log in again.
                if (errorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH) || errorCode.equals(RceErrorCode.USER_OLD_PASSWORD_INVALID)) {
                    Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_has_changed_password));
                    backToLogin();
                } else if (errorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                    Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_password_format_error));
                } else if (errorCode.equals(RceErrorCode.NETWORK_ERROR)) {
                    // Only a network error keeps the session and the screen, so OK can be tapped
                    // again once the dialog is dismissed.
                    showDialog(getString(R.string.rce_group_network_error));
                } else {
                    // Any other error code also ends the session.
                    Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_change_password_error_prompt));
                    backToLogin();
                }
            }
        });
    }

    private boolean isPasswordLengthValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return password.length() >= 6 && password.length() <= 16;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is swallowed so the user cannot leave before changing the password;
        // repeated events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        RceLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private void backToLogin() {
        // The logout comes before LoginActivity starts, so the login screen opens without a live
        // session.
        AuthTask.getInstance().logout(null);
        NotificationModule.removeCount(getApplicationContext());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(Const.LOGOUT, true);
        // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the task, so
        // back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    private void showDialog(String content) {
        final PromptDialog dialog = PromptDialog.newInstance(this, content);
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });

        // Back and outside taps cannot close the dialog; only the positive button dismisses it,
        // and the negative button does nothing.
        dialog.disableCancel();
        dialog.setCancelable(false);
        dialog.show();
    }
}
