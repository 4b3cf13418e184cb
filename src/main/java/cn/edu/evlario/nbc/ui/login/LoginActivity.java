/*
 * Runs the sign-in screen: it checks the agreement box, syncs feature settings, then sends the
 * typed account and password to the shared AuthTask and routes to a follow-up screen depending on
 * the result. The activity registers itself as a login-state observer and on EventBus in onCreate,
 * and removes both again when it finishes or is destroyed. A login starts only after the settings
 * sync succeeds, and the loginEnable flag allows one request at a time until a failure or inactive
 * callback clears it. Failure callbacks choose toasts or a blocking dialog from the error code and
 * retry data, and a locked account can wipe local files and databases once.
 */
package cn.edu.evlario.nbc.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.ActivityLifecycleManager;
import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.RceApp;
import cn.edu.evlario.nbc.RceWebBaseActivity;
import cn.edu.evlario.nbc.lock.manager.LockManager;
import cn.edu.evlario.nbc.lock.manager.PatternLockManager;
import cn.edu.evlario.nbc.provider.ProviderConfig;
import cn.edu.evlario.nbc.ui.BaseNoActionbarActivity;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

import cn.edu.evlario.nbc.ui.utils.SoftHideKeyBoardUtil;
import cn.edu.evlario.nbc.ui.utils.StatusBarUtil;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.BottomSelectMenuDialog;
import cn.edu.evlario.nbc.ui.widget.ClearPhoneWriteEditText;
import cn.edu.evlario.nbc.ui.widget.ClearPwdWriteEditText;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.edu.evlario.nbc.ui.widget.PwdErrorDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;

import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;

import java.io.File;

public class LoginActivity extends BaseNoActionbarActivity implements AuthTask.LoginStateObserver {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private ClearPhoneWriteEditText accountClearWriteEditText;// 帐号
    private ClearPwdWriteEditText pwdClearWriteEditText;// 密码
    /**
     * Filled from preferences in onCreate, then overwritten with the text-box contents on every
     * login attempt; onConnectSuccess and the reset-password hand-off use whichever value login
     * last stored.
     */
    private String account = "";// 帐号
    private String pwd = "";// 密码
    private Button loginButton;// 登录按钮
    /**
     * Set to false by login and back to true only by onLoginFailure and onInactive, so a second
     * tap while a request is pending does nothing.
     */
    private boolean loginEnable = true;// 是否可以登陆的标志位：避免重复登陆
    private CheckBox agreementCbox;
    private TextView forgetPwdTxt; //忘记密码
    private LoadingDialog loadingDialog;

    /**
     * Ensures the local-data wipe in onLoginFailure runs at most once for this activity instance,
     * even if several account-locked replies arrive.
     */
    private boolean cleanUp;
    private TextView rceHintTv, rceAgreementTv, rceEnterTv, actTitleTv;
    private RelativeLayout selectIdentityRl;
    /**
     * Keeps the latest identity menu so showBottomDialog can close it before building a new one,
     * and so its button listeners dismiss the dialog that is currently showing.
     */
    private BottomSelectMenuDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RceLog.d(TAG, "onCreate");

        setContentView(R.layout.rce_activity_new_login);
        StatusBarUtil.setTranslucentForImageView(this, findViewById(R.id.target));

        SoftHideKeyBoardUtil.assistActivity(LoginActivity.this);

        loginButton = findViewById(R.id.loginButton);
        actTitleTv = findViewById(R.id.tv_account_title);

        rceAgreementTv = findViewById(R.id.rce_agreement_tv);
        agreementCbox = findViewById(R.id.agreement_cbox);
        setAgreement();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog appears before the settings sync and stays up until a login
                // callback or the sync failure dismisses it.
                if (!agreementCbox.isChecked()) {
                    Utils.showErrorMessageToast(LoginActivity.this, "请阅读并同意用户协议");
                } else {
                    SPUtils.put(LoginActivity.this, "isAgreement", true);
                    loadingDialog.show();
                    initRce();
                    // Set as soon as the sync request is issued, not when it succeeds.
                    RceApp.isInit = true;
                }
            }
        });
        rceHintTv = findViewById(R.id.rce_hint_tv);
        rceEnterTv = findViewById(R.id.rce_enter_tv);
        rceHintTv.setVisibility(View.GONE);
        rceEnterTv.setVisibility(View.VISIBLE);
        rceEnterTv.setText(R.string.rce_select_faculty);
        actTitleTv.setText(R.string.rce_teacher_numer);
        selectIdentityRl = findViewById(R.id.rce_select_identity_rl);
        selectIdentityRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomDialog();
            }
        });

        accountClearWriteEditText = findViewById(R.id.loginAccount);
        pwdClearWriteEditText = findViewById(R.id.loginPwd);
        pwdClearWriteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isInputValid(true);
                    return true;
                }

                return false;
            }
        });

        // On re-login or logout, cached data and all earlier observers are cleared first; this
        // must happen before the add below, or this activity would be removed along with the
        // others.
        if (getIntent().getBooleanExtra(Const.RE_LOGIN, false) || getIntent().getBooleanExtra(Const.LOGOUT, false)) {
            // 清空之前的缓存
            CacheTask.getInstance().clearAllCache();
            // before login, clear all observers
            AuthTask.getInstance().clearLoginStateObserver();
        }

        AuthTask.getInstance().addLoginStateObserver(this);

        initClearEditTextListener();

        forgetPwdTxt = findViewById(R.id.tv_forget_password);
        forgetPwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);

            }
        });

        loadingDialog = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_logging));

        cooperateWithSoftInput(this);

        // A saved value is used if either key is non-empty; the fields are only a starting point,
        // because login reads the text boxes again.
        String savedAccount = (String) SPUtils.get(this, "user", "");
        String savedPwd = (String) SPUtils.get(this, "pwd", "");
        if (!savedAccount.equals("") || !savedPwd.equals("")) {
            account = savedAccount;
            pwd = savedPwd;
        }
        // Required for onEventMainThread to receive LoginStatusEvent; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);

    }

    /**
     * Starts the login through a config sync: only onSuccessSyncConfig initialises the provider
     * config and lifecycle manager and then calls onLoginClick, while a failed sync dismisses the
     * loading dialog and shows a network toast without touching loginEnable.
     */
    private void initRce() {
        TaskManager.getInstance().syncConfigIfNeed(new TaskManager.SyncConfigCallback(){

            @Override
            public void onFailSyncConfig(RceErrorCode error) {
                RceLog.e(TAG, "Retrieving feature configurations fails.");
                loadingDialog.dismiss();
                Toast.makeText(LoginActivity.this, R.string.rce_network_exception, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccessSyncConfig() {
                ProviderConfig.init(getApplicationContext());
                ActivityLifecycleManager.getInstance().init(getApplicationContext());
                onLoginClick();
            }
        });

        // This feature check runs right after the sync request is made, not inside the callback,
        // so it reads whatever FeatureConfigManager holds at that moment.
        if (!FeatureConfigManager.getInstance().getFeature(
                FeatureConfigManager.ConfigType.CONFIG_REGISTRATION)) {

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            forgetPwdTxt.setLayoutParams(layoutParams);
        }

    }

    private void setAgreement() {
        try {
            String agreementText = getString(R.string.rce_agreement);
            SpannableString spannableString = new SpannableString(agreementText);
            // The clickable span runs from the start of this marker text to the end of the string;
            // if the marker is missing, indexOf returns -1, setSpan throws, and the catch leaves
            // the view's layout text without a link.
            int serviceIndex = agreementText.indexOf("南昌商学院隐私政策");

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, RceWebBaseActivity.class);
                    intent.putExtra(Const.URL, "https://superapp.college.example/workbench/%E9%9A%90%E7%A7%811.html");
                    startActivity(intent);
                }
            }, serviceIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            rceAgreementTv.setLinksClickable(true);
            rceAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
            rceAgreementTv.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the identity menu on every call; each choice only changes the hint and title
     * labels, and login does not read the selection.
     */
    public void showBottomDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new BottomSelectMenuDialog(this);
        //注册监听
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // 切换成老师
                rceHintTv.setVisibility(View.GONE);
                rceEnterTv.setVisibility(View.VISIBLE);
                rceEnterTv.setText(R.string.rce_select_faculty);
                actTitleTv.setText(R.string.rce_teacher_numer);

            }
        });
        dialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // 切换成学生
                rceHintTv.setVisibility(View.GONE);
                rceEnterTv.setVisibility(View.VISIBLE);
                rceEnterTv.setText(R.string.rce_select_students);
                actTitleTv.setText(R.string.rce_student_number);

            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the keyboard closed whenever the screen comes back to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Scrolls the form so the view with id target stays visible when the content area shrinks. It
     * does nothing unless the first child of the content view is a ScrollView that contains that
     * view.
     */
    private void cooperateWithSoftInput(Activity activity) {
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        View rootChild = contentView.getChildAt(0);
        if (!(rootChild instanceof ScrollView)) {
            return;
        }

        final ScrollView scrollView = (ScrollView) rootChild;
        final View targetView = scrollView.findViewById(R.id.target);
        if (targetView == null) {
            return;
        }

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // These fields live in the listener, so they persist across layout passes and
                    // start at 0.
                    private int preContentHeight; // 前一个内容的高度
                    private int originalContentHeight; // 原始内容高度，未收缩
                    private int originalTargetVisibleBottom;

                    @Override
                    public void onGlobalLayout() {
                        int currentContentHeight = contentView.getHeight();
                        // The first pass only records the starting height.
                        if (preContentHeight == 0) {
                            preContentHeight = currentContentHeight;
                            return;
                        }

                        if (preContentHeight == currentContentHeight) {
                            return;
                        }

                        // The first real height change is taken as the reference height, together
                        // with the target's visible bottom at that height; for example 1800 then
                        // 1900 makes 1900 the reference.
                        if (originalContentHeight == 0) {
                            originalContentHeight = currentContentHeight;
                            preContentHeight = currentContentHeight;
                            originalTargetVisibleBottom = getViewVisibleBottom(targetView);
                            return;
                        }

                        // Scrolls only when the content is shorter than the reference; with a
                        // reference of 1900, a height of 1100 triggers a scroll and 2000 does not.
                        if (originalContentHeight - currentContentHeight > 0) {
                            properlyScroll();
                        }
                        // Updated on every changed pass so an unchanged later layout returns
                        // early.
                        preContentHeight = currentContentHeight;
                    }

                    private void properlyScroll() {
                        int currentTargetVisibleBottom = getViewVisibleBottom(targetView);
                        // Scrolls by the amount the target's visible bottom lost; for example a
                        // reference bottom of 600 and a current bottom of 400 gives a 200px
                        // downward scroll.
                        final int scrollOffset =
                                originalTargetVisibleBottom - currentTargetVisibleBottom;
                        if (scrollOffset == 0) {
                            return;
                        }

                        // The 500 ms delay lets the resized layout settle before smoothScrollBy
                        // runs.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollBy(0, scrollOffset);
                            }
                        }, 500);
                    }

                    // getLocalVisibleRect fills the rectangle in the view's own coordinates, so
                    // bottom is how far down the view is still on screen.
                    private int getViewVisibleBottom(View view) {
                        Rect rect = new Rect();
                        view.getLocalVisibleRect(rect);
                        return rect.bottom;
                    }
                });
    }

    @Override
    public void onLoginSuccess() {
        RceLog.d(TAG, "onLoginSuccess");
    }


    /**
     * Stores the account for next time and overwrites any stored password with an empty string. It
     * then routes by password security: if both the cached pwdSecurity and the configured level
     * are 0, it opens FirstLoginResetPwdActivity with the typed password and account; otherwise it
     * opens MainActivity. The login screen is finished in both cases.
     */
    @Override
    public void onConnectSuccess() {
        SPUtils.put(this, "user", account);
        // 密码不存到本地，并清掉以前存下的
        SPUtils.put(this, "pwd", "");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        RceLog.d(TAG, "onConnectSuccess");
        // Writes the login record that onEventMainThread later checks with isLoginRecord.
        CacheTask.getInstance().saveLoginRecord();

        int pwdSecurity = CacheTask.getInstance().getPwdSecurity();
        int pwdSecurityLevel = FeatureConfigManager.getInstance().getPasswordSecurityLevel();

        if (pwdSecurity == 0 && pwdSecurityLevel == 0) {
            Intent resetPwdIntent = new Intent(LoginActivity.this, FirstLoginResetPwdActivity.class);
            resetPwdIntent.putExtra("login_oldPwd", pwd);
            resetPwdIntent.putExtra("login_account", account);
            startActivity(resetPwdIntent);
            LoginActivity.this.finish();
        } else {
            Intent mainAction = new Intent(this, MainActivity.class);
            startActivity(mainAction);
            this.finish();
        }
    }

    @Override
    public void onLoginFailure(RceErrorCode errCode, LoginInfo loginInfo) {
        RceLog.d(TAG, "onLoginFailure : " + errCode);
        loginEnable = true;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (errCode.equals(RceErrorCode.USER_NOT_FOUND) || errCode.equals(RceErrorCode.STAFF_NOT_FOUND)) {
            // 账号错误
            Utils.showErrorMessageToast(this, getString(R.string.rce_account_input_again));
        } else if (errCode.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {
            // The unlock time is converted from milliseconds to whole seconds; 150000 gives 150
            // seconds, which is 60 or more, so the message shows 150 / 60 = 2 minutes, dropping
            // the remainder.
            long missTime = loginInfo.getUnlockExpiredTime() / 1000;
            String lockedTimerMessage = "";
            if (missTime < 60) {
                // 当小于 60 秒时
                lockedTimerMessage = getString(R.string.rce_pwd_errors) + missTime + getString(R.string.rce_pwd_unlock_time_second);
            } else {
                // 当报错时间大于 60 秒时
                long min = missTime / 60;
                lockedTimerMessage = getString(R.string.rce_pwd_errors) + min + getString(R.string.rce_pwd_unlock_time);
            }
            showErrorMessageDialog(getString(R.string.rce_pwd_know), lockedTimerMessage, true);

            boolean lockAccountEnabled = FeatureConfigManager.getInstance()
                    .getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCK_ACCOUNT);

            /*
             * 帐号锁定时，清除本地文件和所有数据库（只清除一次）.
             */
            if (!cleanUp && lockAccountEnabled) {
                cleanAppData();
                cleanUp = true;
            }
        } else if (errCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
            //密码错误
            long retryCount = -1;
            if (loginInfo != null) {
                retryCount = loginInfo.getRetryCount();
            }
            // Only 2 or 3 remaining tries get the dialog with a count; 0, -1 and 4 or more fall to
            // the plain toast.
            if (retryCount < 4 && retryCount > 1) {
                // 剩余次数小于4且大于1时
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), getString(R.string.rce_pwd_locked) + retryCount + getString(R.string.rce_pwd_retry_time), false);
            } else if (retryCount == 1) {
                // 当前剩余次数为1次，给出提醒
                int retryText = R.string.rce_pwd_retry_time;

                boolean lockAccountEnabled = FeatureConfigManager.getInstance()
                        .getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCK_ACCOUNT);
                if (lockAccountEnabled) {
                    // With account locking enabled, the last-try message uses its own string
                    // resource.
                    retryText = R.string.rce_pwd_1_retry_time;
                }
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), getString(R.string.rce_pwd_locked) + retryCount + getString(retryText), false);
            } else {
                // 统一提示密码错误
                Utils.showErrorMessageToast(this, getString(R.string.rce_pwd_account_error));
            }
        } else if (errCode.equals(RceErrorCode.DEVICES_LOCKED)) {
            // 帐号被锁定
            Toast.makeText(this, R.string.rce_account_is_locked, Toast.LENGTH_SHORT).show();
        } else if (errCode.equals(RceErrorCode.MISC_FAILURE)) {
            // 网络问题
            Toast.makeText(this, R.string.rce_network_exception, Toast.LENGTH_SHORT).show();
        } else {
            // Any other code gets its message from ProviderConfig.
            Utils.showErrorMessageToast(this, ProviderConfig.getReminderMessage(errCode, this));
        }

    }

    /**
     * Files are removed before databases; both lists come from this app's private storage.
     */
    private void cleanAppData() {
        cleanFiles();
        cleanDatabases();
    }

    /**
     * Each deletion result is logged, and a failed delete does not stop the loop.
     */
    private void cleanDatabases() {
        String[] dbNames = databaseList();
        if (dbNames == null) {
            return;
        }
        for (String db : dbNames) {
            boolean result = deleteDatabase(db);
            RceLog.e(TAG, "deleteDatabase: " + result + ", database: " + db);
        }
    }

    private void cleanFiles() {
        String[] files = fileList();
        if (files == null) {
            return;
        }
        File baseDir = getFilesDir();
        for (String f : files) {
            // deleteFile handles plain files; an entry that still exists afterwards, such as a
            // non-empty directory, is removed recursively through its File path.
            deleteFile(f);
            File file = new File(baseDir, f);
            if (file.exists()) {
                deleteRecursive(file);
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a directory that still has contents.
     */
    private void deleteRecursive(File path) {
        if (path.isDirectory()) {
            File[] childs = path.listFiles();
            for (File f : childs) {
                deleteRecursive(f);
            }
        }

        boolean result = path.delete();
        RceLog.e(TAG, "delete: " + result + ", file: " + path);
    }

    @Override
    public void onInactive() {
        loginEnable = true;
        Utils.showErrorMessageToast(this, ProviderConfig.getReminderMessage(RceErrorCode.USER_DISABLED, this));
        loadingDialog.dismiss();
    }

    @Override
    public void onReLogin(ITask.ReLoginType type) {

    }

    private void onLoginClick() {
        login(LoginStatus.LOGIN_STATUS.online);
    }

    /**
     * Sets the pattern lock to allowed with a zero error count and passes 1 to setLockState.
     */
    private void unlock() {
        PatternLockManager.setIsAllowed(this, true);
        PatternLockManager.setErrorCount(this, 0);
        LockManager.getInstance().setLockState(1);
    }

    /**
     * The guard is cleared before the request is sent, so repeated taps during the sync or the
     * request are ignored. The account and password are read fresh from the text boxes, not from
     * the saved preference values.
     */
    private void login(LoginStatus.LOGIN_STATUS onLineState) {
        if (!loginEnable) {
            return;
        }

        loginEnable = false;
        account = accountClearWriteEditText.getText();
        pwd = pwdClearWriteEditText.getText();
        RceLog.d(TAG, "login account " + account);
        AuthTask.getInstance().login(account, pwd, onLineState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, the observer is removed early so callbacks do not reach a closing
        // screen; onDestroy removes it again, covering the case where the activity is destroyed
        // without this check having been true.
        if (isFinishing()) {
            AuthTask.getInstance().removeLoginStateObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        RceLog.d(TAG, "onDestroy");
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        AuthTask.getInstance().removeLoginStateObserver(this);
    }


    /**
     * 相关的输入框监听
     */
    private void initClearEditTextListener() {
        // 帐号输入框监听
        accountClearWriteEditText.addTextChangedListener(new TextWatcher() {
            boolean isHint;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box uses 16sp for the hint and typed text uses 20sp; the login button
                // is enabled again after every edit.
                if (s.length() == 0) {
                    isHint = true;
                    accountClearWriteEditText.setTextSize(16);
                } else {
                    isHint = false;
                    accountClearWriteEditText.setTextSize(20);
                }
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        accountClearWriteEditText.addTextClearListener(new ClearPhoneWriteEditText.OnTextClearListener() {

            @Override
            public void onTextClear(View v) {
                // Clearing the account also empties the password, so an old password is never left
                // next to a new account.
                pwdClearWriteEditText.setText("");
            }
        });

        // 密码输入框监听
        pwdClearWriteEditText.addTextChangedListener(new TextWatcher() {
            boolean isPwdHint;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    isPwdHint = true;
                    pwdClearWriteEditText.setTextSize(16);
                } else {
                    isPwdHint = false;
                    pwdClearWriteEditText.setTextSize(20);
                }
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 帐号和密码检查
     */
    private boolean isInputValid(boolean showToast) {
        if (TextUtils.isEmpty(accountClearWriteEditText.getText())) {
            if (showToast) {
                Toast.makeText(this, R.string.rce_login_user_name_invalid, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (pwdClearWriteEditText.getText().length() < 6) {
            if (showToast) {
                Toast.makeText(this, R.string.rce_login_password_invalid, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 抬起时若有焦点控件，点击空白隐藏输入法
        if (null != getCurrentFocus() && event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    /**
     * The dialog is built inside a Runnable posted to the login button's queue, so it is created
     * on the UI thread after the current callback has returned. The positive button opens a web
     * page in RceWebViewActivity. The negative button clears the password field; if the account is
     * locked it also dismisses the dialog, and otherwise it toggles the keyboard.
     */
    private void showErrorMessageDialog(final String optionName, final String title, final boolean isLocked) {
        findViewById(R.id.loginButton).post(new Runnable() {
            @Override
            public void run() {
                final PwdErrorDialog pwdErrorDialog = new PwdErrorDialog(LoginActivity.this);
                pwdErrorDialog.setTitle(title);
                pwdErrorDialog.setLeftTip(optionName);
                pwdErrorDialog.setButtonClickedListener(new PwdErrorDialog.OnButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                       //跳转到忘记密码页面
                        Intent intent = new Intent(LoginActivity.this, RceWebViewActivity.class);
                        intent.putExtra(Const.URL, "http://go.university.example/?id=60");
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        if (isLocked) {
                            pwdErrorDialog.dismiss();
                            pwdClearWriteEditText.setText("");
                        } else {
                            pwdClearWriteEditText.setText("");
                            forceSoftInputOut();
                        }
                    }
                });
                // Not cancelable, so it closes only through its own buttons.
                pwdErrorDialog.setCancelable(false);
                pwdErrorDialog.show();
            }
        });

    }

    /**
     * 切换输入法键盘的显示状态
     */
    private void forceSoftInputOut() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state: it shows the keyboard if hidden and, because of
        // HIDE_NOT_ALWAYS, hides it only if it was not forced open.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);

    }


    /**
     * EventBus delivers this method on the main thread because of the MainThread suffix. It
     * applies the same reset-password check as onConnectSuccess. Otherwise, if no login record
     * exists yet, it opens LoadingDataActivity without finishing this screen, and if a record
     * exists it does nothing.
     */
    public void onEventMainThread(Event.LoginStatusEvent event) {
        int pwdSecurity = CacheTask.getInstance().getPwdSecurity();
        int pwdSecurityLevel = FeatureConfigManager.getInstance().getPasswordSecurityLevel();
        if (pwdSecurity == 0 && pwdSecurityLevel == 0) {
            Intent intent = new Intent(this, FirstLoginResetPwdActivity.class);
            intent.putExtra("login_oldPwd", pwd);
            intent.putExtra("login_account", account);
            startActivity(intent);
            this.finish();
        } else if (!CacheTask.getInstance().isLoginRecord()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Intent loadDataAction = new Intent(this, LoadingDataActivity.class);
            startActivity(loadDataAction);
        }
    }
}
