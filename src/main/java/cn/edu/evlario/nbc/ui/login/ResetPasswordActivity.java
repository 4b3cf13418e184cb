/*
 * Runs a three-step password reset screen: the user asks for a verification code with an account
 * and email, then checks the code, then enters and confirms a new password. The resetPasswordState
 * enum chooses which layout group is shown and what the action button does. The state moves
 * forward only when the server reply carries code 10000. The account, email and code from earlier
 * steps are kept in fields, saved across recreation, and sent again with each later request. Each
 * request goes through CustomHttp.post with an OkHttp callback whose view updates are posted to
 * the UI thread, and a successful change logs the user out and reopens the login screen.
 */
package cn.edu.evlario.nbc.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.config.NotificationModule;
import cn.edu.evlario.nbc.lock.manager.LockManager;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.CustomHttp;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.utils.downtime.DownTimer;
import cn.edu.evlario.nbc.ui.utils.downtime.DownTimerListener;
import cn.edu.evlario.nbc.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.lib.AuthTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.rong.common.RLog;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.lib.model.internal.GsonBaseResult;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements DownTimerListener, View.OnClickListener {
    /**
     * Bundle key under which the state's ordinal is saved and read back.
     */
    public static final String STATE = "RESET_STATE";
    /**
     * The whole string must match: a three-digit prefix from the listed groups followed by exactly
     * eight digits, so eleven digits in all; for example a 13 prefix plus nine more digits can
     * match, while ten digits never do.
     */
    public static final String MOBILE_PHONE_PATTERN = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|3|6|7|8]))\\d{8}$";
    /**
     * Starts at INIT unless onCreate restores a saved step.
     */
    private ResetPasswordState resetPasswordState = ResetPasswordState.RESET_PASSWORD_INIT;
    private View underline;
    private ClearWriteEditText verifyCodeClearWriteEditText;
    private ClearWriteEditText passwordClearWriteEditText;
    private ClearWriteEditText passwordConfirmClearWriteEditText;
    private ClearWriteEditText accountClearWriteEditText;
    private ClearWriteEditText emailClearWriteEditText;
    private TextView verifyCodeTextView;
    private TextView resetToast;
    private Button actionButton;
    /**
     * Account and email as read when a code was last requested; the verify and change-password
     * requests send these stored values, not the current field text.
     */
    private String account;
    private String email;
    private String verificationCode;
    private boolean getCodeOverFrequently;
    /**
     * Shown instead of the plain underline while the code field has focus.
     */
    private View underlineFocus;
    /**
     * Code read at the verify step and sent again with the new password.
     */
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_reset_password);
        // The step and the values later requests depend on are restored before initView, so the
        // layout matches the saved step.
        if (savedInstanceState != null) {
            resetPasswordState = ResetPasswordState.valueOf(savedInstanceState.getInt(STATE));
            account = savedInstanceState.getString("account");
            email = savedInstanceState.getString("email");
            verifyCode = savedInstanceState.getString("verifyCode");
        }
        initView();
        // Both clickable views route to onClick, which dispatches by view id.
        verifyCodeTextView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    private enum ResetPasswordState {
        RESET_PASSWORD_INIT,
        RESET_PASSWORD_VERIFY_CODE,
        RESET_PASSWORD_CHANGE_PASSWORD;

        /**
         * Maps a saved ordinal back to a state by linear search; for example 2 gives
         * RESET_PASSWORD_CHANGE_PASSWORD, while 3 or -1 fall back to RESET_PASSWORD_INIT.
         */
        public static ResetPasswordState valueOf(int type) {
            for (ResetPasswordState state : ResetPasswordState.values()) {
                if (type == state.ordinal()) {
                    return state;
                }
            }
            return RESET_PASSWORD_INIT;
        }
    }


    /**
     * Must run before any view field is used; it ends by applying the current step to the layout.
     */
    private void initView() {
        accountClearWriteEditText = (ClearWriteEditText) findViewById(R.id.account);
        emailClearWriteEditText = (ClearWriteEditText) findViewById(R.id.email);
        verifyCodeClearWriteEditText = (ClearWriteEditText) findViewById(R.id.verifyCode);
        passwordClearWriteEditText = (ClearWriteEditText) findViewById(R.id.newPassword);
        passwordConfirmClearWriteEditText = (ClearWriteEditText) findViewById(R.id.confirmPassword);
        verifyCodeTextView = (TextView) findViewById(R.id.tv_verifyCode);
        resetToast = (TextView) findViewById(R.id.resetToast);
        actionButton = (Button) findViewById(R.id.actionButton);
        underline = findViewById(R.id.underline);
        underlineFocus = findViewById(R.id.underline_focus);

        updateViewByResetPasswordState();
    }

    /**
     * INIT and VERIFY_CODE show the code-request group and CHANGE_PASSWORD shows the new-password
     * group; the matching text listeners are attached on each call.
     */
    private void updateViewByResetPasswordState() {
        if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT) || resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            findViewById(R.id.ll_verifyCode).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_reset_password).setVisibility(View.GONE);
            initEditTextListener();
            if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_INIT)) {
                // In INIT the get-code link starts greyed out, and the email watcher turns it on
                // once email text appears.
                setVerifyCodeEnable(false);
            } else {
                setVerifyCodeEnable(true);
            }

        } else {
            findViewById(R.id.ll_verifyCode).setVisibility(View.GONE);
            findViewById(R.id.ll_reset_password).setVisibility(View.VISIBLE);
            initPasswordEditTextListener();
            // The button stays disabled until both password fields reach six characters.
            actionButton.setText(R.string.rce_OK);
            actionButton.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Stored as an ordinal, which valueOf(int) maps back on restore.
        outState.putInt(STATE, resetPasswordState.ordinal());
        // The later steps send these again.
        outState.putString("account", account);
        outState.putString("email", email);
        outState.putString("verifyCode", verifyCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_verifyCode) {
            handleVerifyCodeClicked();
        } else if (v.getId() == R.id.actionButton) {
            handleActionButtonClicked();
        }
    }


    private void initEditTextListener() {
        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The status text is cleared only after a code was requested for some account and
                // the typed account now differs from it.
                if (!TextUtils.isEmpty(account)) {
                    if (!account.equals(s.toString())) {
                        resetToast.setText(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any email text turns the get-code link on and clearing the field turns it off;
                // during a countdown the next onTick turns it off again.
                setVerifyCodeEnable(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The action button follows the code field only after a code was sent
                // successfully; in INIT typing a code leaves the button as it is.
                if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
                    if (s.length() > 0) {
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeClearWriteEditText.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Swaps the two underline views so exactly one of them is visible.
                underline.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                underlineFocus.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initPasswordEditTextListener() {
        passwordClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handlePasswordTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordConfirmClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handlePasswordTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Enables the action button once both fields hold at least six characters; for example six and
     * five characters keep it disabled. The 16-character limit and the match check run only on
     * click.
     */
    private void handlePasswordTextChanged() {
        String password = passwordClearWriteEditText.getText();
        String passwordConfirm = passwordConfirmClearWriteEditText.getText();
        if (password.length() < 6 || passwordConfirm.length() < 6) {
            actionButton.setEnabled(false);
        } else {
            actionButton.setEnabled(true);
        }

        // Typing clears any earlier error shown in the status text.
        if (resetToast.getVisibility() == View.VISIBLE) {
            resetToast.setText(null);
        }
    }

    private void handleVerifyCodeClicked() {
        account = accountClearWriteEditText.getText();
        email = emailClearWriteEditText.getText();
        // Only the account is required here; the email is not checked before it is sent.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, R.string.rce_enter_account_please, Toast.LENGTH_SHORT).show();
            return;
        }
        //1.find and check account
        if (Utils.isNetWorkAvailable(this)) {
            // The 60-second countdown starts before the request is sent, so it runs whether or not
            // the request succeeds.
            DownTimer timer = new DownTimer();
            timer.setListener(this);
            timer.startDown(60 * 1000);
            try {
                JSONObject json = new JSONObject();
                json.put("userName", account);
                json.put("email", email);
                // OkHttp calls this callback off the main thread, so every view change is posted
                // through runOnUiThread.
                CustomHttp.post("/api/email/revertSendCode", json.toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> SystemUtils.showMomentToast(ResetPasswordActivity.this, "网络错误"));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once; here it is parsed on the callback
                        // thread.
                        String json = response.body().string();
                        RLog.e(TAG, "json---" + json);
                        GsonBaseResult gsonBaseResult = parse(json);
                        if (gsonBaseResult == null) {
                            runOnUiThread(() -> SystemUtils.showMomentToast(ResetPasswordActivity.this, "服务器开小差了！"));
                            return;
                        }
                        RLog.e(TAG, "result---" + gsonBaseResult.getCode());
                        // Any code other than 10000 shows the server's message in the remind color
                        // and leaves the step unchanged.
                        if (gsonBaseResult.getCode() != 10000) {
                            runOnUiThread(() -> {
                                resetToast.setText(gsonBaseResult.getMsg());
                                resetToast.setTextColor(getResources().getColor(R.color.color_remind));
                            });
                            return;
                        }
                        runOnUiThread(() -> {
                            resetToast.setText(R.string.rce_verify_code_sent_prompt);
                            resetToast.setTextColor(getResources().getColor(R.color.rce_blue));
                            // The state is changed on the UI thread, where
                            // handleActionButtonClicked also reads it.
                            resetPasswordState = ResetPasswordState.RESET_PASSWORD_VERIFY_CODE;
                        });
                    }
                });
            } catch (Exception e) {
                // Failures while building or posting the request are only printed, and the
                // countdown keeps running.
                e.printStackTrace();
            }

        } else {
            // With no network no timer starts and no request is made.
            Toast.makeText(this, R.string.rce_group_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts by step: VERIFY_CODE checks the code, CHANGE_PASSWORD submits the new password, and in
     * INIT a click does nothing.
     */
    private void handleActionButtonClicked() {
        if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_VERIFY_CODE)) {
            verifyCode = verifyCodeClearWriteEditText.getText();
            /**验证验证码**/
            try {
                JSONObject json = new JSONObject();
                json.put("userName", account);
                json.put("email", email);
                json.put("code", verifyCode);
                CustomHttp.post("/api/email/verifyRevertCode", json.toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> SystemUtils.showMomentToast(ResetPasswordActivity.this, "网络错误"));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread, then parsing and view updates
                        // run on the UI thread.
                        String json = response.body().string();
                        runOnUiThread(() -> {
                            GsonBaseResult gsonBaseResult = parse(json);
                            // An HTTP error status or an unparseable body shows a generic toast
                            // and keeps the current step.
                            if (!response.isSuccessful() || gsonBaseResult == null) {
                                SystemUtils.showMomentToast(ResetPasswordActivity.this, "服务器开小差了！");
                                return;
                            }
                            if (gsonBaseResult.getCode() != 10000) {
                                resetToast.setText(gsonBaseResult.getMsg());
                                resetToast.setTextColor(getResources().getColor(R.color.color_remind));
                                return;
                            }
                            // Setting the state before updateViewByResetPasswordState makes it
                            // show the password group and attach the password watchers.
                            resetPasswordState = ResetPasswordState.RESET_PASSWORD_CHANGE_PASSWORD;
                            updateViewByResetPasswordState();
                            passwordClearWriteEditText.requestFocus();
                            resetToast.setText(null);
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (resetPasswordState.equals(ResetPasswordState.RESET_PASSWORD_CHANGE_PASSWORD)) {
            String password = passwordClearWriteEditText.getText();
            String passwordConfirm = passwordConfirmClearWriteEditText.getText();

            // Both fields must be 6 to 16 characters before equality is checked; for example
            // abcdef and abcdeg pass the length check and then fail as unequal.
            if (!isPasswordLengthValid(password) || !isPasswordLengthValid(passwordConfirm)) {
                resetToast.setText(R.string.rce_password_format_error);
            } else if (!password.equals(passwordConfirm)) {
                resetToast.setText(R.string.rce_change_password_not_equal);
            } else {
                try {
                    JSONObject json = new JSONObject();
                    json.put("userName", account);
                    json.put("email", email);
                    json.put("code", verifyCode);
                    // The previously verified code goes with the new password, together with the
                    // stored account and email.
                    json.put("newPassword", password);
                    CustomHttp.post("/api/email/changePassword", json.toString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(() -> SystemUtils.showMomentToast(ResetPasswordActivity.this, "网络错误"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String json = response.body().string();
                            runOnUiThread(() -> {
                                GsonBaseResult gsonBaseResult = parse(json);
                                if (!response.isSuccessful() || gsonBaseResult == null) {
                                    SystemUtils.showMomentToast(ResetPasswordActivity.this, "服务器开小差了！");
                                    return;
                                }
                                if (gsonBaseResult.getCode() != 10000) {
                                    resetToast.setText(gsonBaseResult.getMsg());
                                    resetToast.setTextColor(getResources().getColor(R.color.color_remind));
                                    return;
                                }
                                SystemUtils.showMomentToast(ResetPasswordActivity.this, getResources().getString(R.string.rce_reset_password_success));
                                // After a successful change the session ends and the login screen
                                // opens.
                                logout();
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The reply's code and message, or null when the body is empty or no JSON.
     */
    private static GsonBaseResult parse(String json) {
        try {
            return new Gson().fromJson(json, GsonBaseResult.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.rce_reset_password));
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    /**
     * True only for 6 to 16 characters inclusive; null or empty gives false, as do 5 or 17
     * characters.
     */
    private boolean isPasswordLengthValid(String password) {
        if (TextUtils.isEmpty(password))
            return false;
        if (password.length() >= 6 && password.length() <= 16) {
            return true;
        }
        return false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // While getCodeOverFrequently is set, ticks leave the label and link unchanged.
        if (getCodeOverFrequently)
            return;
        // Integer division truncates, so 59500 ms remaining shows 59.
        long second = millisUntilFinished / 1000;
        String countDownText = String.format(getResources().getString(R.string.rce_time_count_down), second);
        verifyCodeTextView.setText(getString(R.string.rce_verify_code_get_again) + countDownText);
        // Applied on every tick, which overrides the email watcher while the countdown runs.
        setVerifyCodeEnable(false);
    }

    @Override
    public void onFinish() {
        // Restores the plain label and the link, and clears the flag so ticks update the label
        // again.
        verifyCodeTextView.setText(R.string.rce_verify_code_get_again);
        setVerifyCodeEnable(true);
        getCodeOverFrequently = false;
    }

    @Override
    public void onBackClick() {
        // Hides the keyboard, using the account field, before the default back handling.
        Utils.closeKeyBoard(this, accountClearWriteEditText);
        super.onBackClick();
    }

    /**
     * Changes only clickability and text color; the view's enabled state is left as it is.
     */
    private void setVerifyCodeEnable(boolean enable) {
        verifyCodeTextView.setClickable(enable);
        verifyCodeTextView.setTextColor(enable ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
    }

    /**
     * The pattern is compiled on each call and must match the whole string; for example any
     * 12-digit number fails.
     */
    public static boolean isMobileNumber(String phoneNum) {
        Pattern p = Pattern.compile(MOBILE_PHONE_PATTERN);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    /**
     * Logs out through AuthTask, calls NotificationModule.removeCount, opens LoginActivity with
     * the logout extra, finishes this screen and then sets the lock state.
     */
    private void logout() {
        AuthTask.getInstance().logout(null);
        NotificationModule.removeCount(getApplicationContext());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(Const.LOGOUT, true);
        // NEW_TASK with CLEAR_TASK removes every existing activity, so back cannot return to this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        LockManager.getInstance().setLockState(1);
    }
}
