/*
 * Collects a display name, phone number, SMS verification code and password for a new account and
 * submits them in two network steps. Text watchers re-run judgeRegisterBtnEnable on every edit,
 * while focus listeners set or clear each field's reminder text and swap its underline views as
 * focus moves. Tapping the verify-code label requests a code and, on success, starts a 60-second
 * DownTimer whose ticks drive that label. The register button first calls verifyCode, and the
 * token it returns is then passed to visitorRegister. The country picker started with
 * REQUEST_CODE_SELECT_COUNTRY replaces zipCode, which changes how judgePhone validates.
 */
package cn.edu.evlario.nbc.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.provider.ProviderConfig;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.utils.downtime.DownTimer;
import cn.edu.evlario.nbc.ui.utils.downtime.DownTimerListener;
import cn.edu.evlario.nbc.ui.widget.ClearWriteEditText;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.RegisterInfo;

import io.rong.common.RLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册Activity
 */
public class RegisterActivity extends BaseActivity implements DownTimerListener, View.OnClickListener {
    /**
     * Request code for the country picker; onActivityResult reads the picked zip only when the
     * result carries this code.
     */
    public static final int REQUEST_CODE_SELECT_COUNTRY = 1;

    /**
     * Input fields and their reminder labels; they are bound in initView, so every listener below
     * assumes initView ran first.
     */
    private ClearWriteEditText cwetName;
    private TextView tvPhone;
    private LinearLayout linearPhone;
    private ClearWriteEditText cwetPhone;
    private ClearWriteEditText cwetVerifyCode;
    private TextView tvVerifyCode;
    private ClearWriteEditText cwetPwd;
    private Button btnRegister;
    private TextView tvPhoneRemind;
    private TextView tvVerifyCodeRemind;
    private TextView tvPwdRemind;
    private ImageView ivPwdSwitch;

    /**
     * Each input has a plain underline and a focus underline; the focus listeners make exactly one
     * of each pair visible at a time.
     */
    private View phoneLine;
    private View phoneFocusLine;
    private View verifyLine;
    private View verifyFocusLine;
    private View pwdLine;
    private View pwdFocusLine;

    /**
     * Shared countdown for re-requesting a code; the phone text watcher checks isDowning so
     * editing the number cannot re-enable the label mid-countdown.
     */
    private DownTimer downTimer = new DownTimer();
    /**
     * Used by isMobileNumber: accepts 11 digits made of one of the listed 3-digit mobile prefixes
     * followed by 8 more digits, e.g. 13812345678.
     */
    final public String MOBILE_PHONE_PATTERN = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[7])|(17[0|3|6|7|8]))\\d{8}$";
    private final int phoneLength = 11;
    /**
     * Inclusive bounds checked by judgeVerifyCodeLength: 4, 5 or 6 characters pass, 3 or 7 fail.
     */
    private final int verifyCodeMinLength = 4;
    private final int verifyCodeMaxLength = 6;
    /**
     * Inclusive password bounds used by judgePwd: 6 to 16 characters.
     */
    private final int pwdMinLength = 6;
    private final int pwdMaxLength = 16;
    private final String CHINA_ZIP_CODE = "+86";

    /**
     * Starts as the China code; only while it equals CHINA_ZIP_CODE does judgePhone require a
     * non-empty number.
     */
    private String zipCode = CHINA_ZIP_CODE;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_register);
        // Views must be bound before initEditTextListener attaches listeners that read them.
        initView();
        initEditTextListener();
    }

    public void initView() {
        cwetName = (ClearWriteEditText) findViewById(R.id.register_name);
        tvPhone = (TextView) findViewById(R.id.tv_register_phone);
        linearPhone = (LinearLayout) findViewById(R.id.linear_register_phone);
        cwetPhone = (ClearWriteEditText) findViewById(R.id.register_phone);
        cwetVerifyCode = (ClearWriteEditText) findViewById(R.id.register_verifyCode);
        tvVerifyCode = (TextView) findViewById(R.id.tv_register_verifyCode);
        cwetPwd = (ClearWriteEditText) findViewById(R.id.register_pwd);
        btnRegister = (Button) findViewById(R.id.registerButton);
        tvPhoneRemind = (TextView) findViewById(R.id.tv_remind_phone);
        tvVerifyCodeRemind = (TextView) findViewById(R.id.tv_remind_verifycode);
        tvPwdRemind = (TextView) findViewById(R.id.tv_remind_pwd);
        ivPwdSwitch = (ImageView) findViewById(R.id.iv_pwd_switch);
        // Selected state means the password is hidden; switchPwd flips this flag together with the
        // input type.
        ivPwdSwitch.setSelected(true);


        phoneLine = findViewById(R.id.phone_underline);
        phoneFocusLine = findViewById(R.id.phone_underline_focus);
        verifyLine = findViewById(R.id.verifycode_underline);
        verifyFocusLine = findViewById(R.id.verifycode_underline_focus);
        pwdLine = findViewById(R.id.pwd_underline);
        pwdFocusLine = findViewById(R.id.pwd_underline_focus);

        tvVerifyCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivPwdSwitch.setOnClickListener(this);
        linearPhone.setOnClickListener(this);
    }


    /**
     * Attaches one text watcher to each input that recomputes the register button state, plus
     * focus listeners on phone, code and password that validate on focus loss.
     */
    public void initEditTextListener() {
        cwetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnRegister.setEnabled(judgeRegisterBtnEnable());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cwetPhone.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only on losing focus, so a partly typed number is not flagged
                // while the user is still in the field.
                if (!hasFocus) {
                    if (judgePhone()) {
                        setVerifyCodeEnable(true);
                        tvPhoneRemind.setText(null);
                    } else {
                        setVerifyCodeEnable(false);
                        // An empty field clears the reminder instead of showing an error, so
                        // leaving a blank field is not reported.
                        if (isEmptyEditText(cwetPhone)) {
                            tvPhoneRemind.setText(null);
                        } else {
                            tvPhoneRemind.setText(getString(R.string.rce_register_phone_remind));
                        }
                    }
                }
                // Underline swapping runs on both focus gain and loss, independent of validation.
                phoneLine.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                phoneFocusLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        cwetPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (judgePhone()) {
                    // A valid number re-enables the code label only when no countdown is running,
                    // so the 60-second wait cannot be bypassed by editing the number.
                    setVerifyCodeEnable(!downTimer.isDowning());
                    tvPhoneRemind.setText(null);
                } else {
                    setVerifyCodeEnable(false);
                    tvPhoneRemind.setText(getString(R.string.rce_register_phone_remind));
                }
                btnRegister.setEnabled(judgeRegisterBtnEnable());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cwetVerifyCode.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Out-of-range codes get the reminder in the remind colour; the colour is set
                    // again here because a successful code request switches the same label to the
                    // primary colour.
                    if (!judgeVerifyCodeLength()) {
                        if (!isEmptyEditText(cwetVerifyCode)) {
                            tvVerifyCodeRemind.setText(getString(R.string.rce_register_verifycode_remind));
                            tvVerifyCodeRemind.setTextColor(getResources().getColor(R.color.color_remind));
                        } else {
                            tvVerifyCodeRemind.setText(null);
                        }
                    } else {
                        tvVerifyCodeRemind.setText(null);
                    }
                }
                verifyLine.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                verifyFocusLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        cwetVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only clears the reminder once the length is valid; it never sets one, so
                // errors appear only on focus loss or submit.
                if (judgeVerifyCodeLength()) {
                    tvVerifyCodeRemind.setText(null);
                }
                btnRegister.setEnabled(judgeRegisterBtnEnable());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cwetPwd.addOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!judgePwd()) {
                        if (!isEmptyEditText(cwetPwd)) {
                            tvPwdRemind.setText(getString(R.string.rce_register_pwd_remind));
                        } else {
                            tvPwdRemind.setText(null);
                        }
                    } else {
                        tvPwdRemind.setText(null);
                    }
                }
                pwdLine.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                pwdFocusLine.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        cwetPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as the code field: typing can clear the password reminder but never
                // raises it.
                if (judgePwd()) {
                    tvPwdRemind.setText(null);
                }
                btnRegister.setEnabled(judgeRegisterBtnEnable());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View v = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton btnLeft = (ImageButton) v.findViewById(R.id.imgbtn_custom_nav_back);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_custom_nav_title);
        tvTitle.setText(R.string.rce_register_new_user);
        View imgbtnOption = v.findViewById(R.id.imgbtn_custom_nav_option);
        imgbtnOption.setVisibility(View.GONE);
    }

    /**
     * 根据是否可获取验证码修改验证码相关控件显示
     *
     * @param enable 是否可获取验证码
     */
    private void setVerifyCodeEnable(boolean enable) {
        // Disabling both blocks clicks and greys the label, so a disabled label reads visibly
        // inactive.
        tvVerifyCode.setClickable(enable);
        tvVerifyCode.setTextColor(enable ? getResources().getColor(
                R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
    }

    /**
     * 判断手机号是否有效
     *
     * @param phoneNumber 手机号
     * @return true 有效  false 无效
     */
    public boolean isMobileNumber(String phoneNumber) {
        // The pattern is compiled on each call; the whole string must match, not a substring.
        Pattern p = Pattern.compile(MOBILE_PHONE_PATTERN);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 获取验证码
     */
    public void getVerifyCode() {
        // 获取电话号码
        String phoneNumber = cwetPhone.getText();
        // An empty number sends no request and leaves the label unchanged.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // 根据电话号码请求获取验证码，网络验证
        AuthTask.getInstance().registerRequestCode(phoneNumber, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String s) {
                // The listener is attached only once a code has been sent, so onTick and onFinish
                // fire only after a successful request.
                downTimer.setListener(RegisterActivity.this);
                downTimer.startDown(60 * 1000);
                tvVerifyCodeRemind.setText(R.string.rce_verify_code_sent_prompt);
                tvVerifyCodeRemind.setTextColor(getResources().getColor(R.color.color_primary));
            }

            @Override
            public void onFailOnUiThread(final RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                // doWhenFail disables the register button and dismisses any loading dialog before
                // the error is shown.
                doWhenFail();
                // An already registered number shows a prompt whose positive button closes the
                // keyboard and leaves this screen; the dialog is shown only if the activity is not
                // finishing.
                if (errorCode.getValue() == RceErrorCode.USER_EXIST.getValue()) {
                    final PromptDialog dialog = PromptDialog.newInstance(RegisterActivity.this,
                            "", getString(R.string.rce_register_exist_user_prompt));
                    dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            Utils.closeKeyBoard(RegisterActivity.this, tvVerifyCode);
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });

                    if (!dialog.isShowing() && !isFinishing()) {
                        dialog.show();
                    }
                } else if (!errorCode.equals(RceErrorCode.SUCCESS)) {
                    // Any other non-success error is written under the phone field and the code
                    // label is disabled until the number is edited again.
                    tvPhoneRemind.setText(ProviderConfig.getReminderMessage(errorCode, RegisterActivity.this));
                    setVerifyCodeEnable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the four click targets registered in initView.
        if (v.getId() == R.id.tv_register_verifyCode) {
            getVerifyCode();
        } else if (v.getId() == R.id.registerButton) {
            registerClick();
        } else if (v.getId() == R.id.iv_pwd_switch) {
            switchPwd();
        } else if (v.getId() == R.id.linear_register_phone) {
            // The picker's result is handled in onActivityResult, which updates zipCode and the
            // phone label.
            Intent intent = new Intent(this, SelectCountryActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT_COUNTRY);
        }
    }

    /**
     * 是否显示密码
     *
     */
    public void switchPwd() {
        // 选中，非密码模式
        if (ivPwdSwitch.isSelected()) {
            ivPwdSwitch.setSelected(false);
            // Changing the input type moves the cursor, so the selection call below puts it back
            // at the end of the current text.
            cwetPwd.setInputType(0x00000091);
        }
        //非选中，密码模式
        else {
            ivPwdSwitch.setSelected(true);
            cwetPwd.setInputType(0x00000081);
        }
        cwetPwd.setSelection(cwetPwd.getText().length());
    }

    /**
     * 让注册button 满足输入规则
     */
    public boolean judgeRegisterBtnEnable() {
        // Enabled only when the name is non-empty and phone, code length and password all pass;
        // called from every text watcher.
        if (!TextUtils.isEmpty(cwetName.getText()) && judgePhone() && judgeVerifyCodeLength() && judgePwd()) {
            return true;
        }
        return false;
    }

    /**
     * 点击注册按钮进行请求
     */
    public void registerClick() {
        // Checks run in field order and stop at the first failure, so only one reminder is set per
        // tap.
        if (TextUtils.isEmpty(cwetName.getText())) {
            Toast.makeText(this, R.string.rce_register_name_can_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!judgePhone()) {
            tvPhoneRemind.setText(getString(R.string.rce_register_phone_remind));
            return;
        }
        if (!judgeVerifyCodeLength()) {
            tvVerifyCodeRemind.setText(getString(R.string.rce_register_verifycode_remind));
            return;
        }
        if (!judgePwd()) {
            tvPwdRemind.setText(getString(R.string.rce_register_pwd_remind));
            return;
        }

        final String name = cwetName.getText();
        final String phone = cwetPhone.getText();
        String code = cwetVerifyCode.getText();
        final String pwd = cwetPwd.getText();

        // The button stays disabled for the whole request; on failure doWhenFail keeps it
        // disabled, and the next edit in any field re-enables it through the text watchers.
        btnRegister.setEnabled(false);
        tvVerifyCodeRemind.setText("");
        loadingDialog = LoadingDialog.create(this)
                .setDetailLabel(getString(R.string.rce_registering));
        loadingDialog.show();
        // Step one: the code is checked with the phone number, and the string passed to
        // onSuccessOnUiThread is forwarded as the token for step two.
        AuthTask.getInstance().verifyCode(phone, code, new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(String token) {
                // The loading dialog stays open here; visitorRegister dismisses it on success and
                // doWhenFail on failure.
                visitorRegister(name, zipCode, phone, token, pwd);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                RLog.d(TAG, "errorCode:" + errorCode.getValue());
                // Code errors are shown under the code field: wrong or expired code, no code
                // requested, invalid name format, or a generic message from ProviderConfig.
                if (errorCode.getValue() == RceErrorCode.USER_VERIFY_CODE_ERROR.getValue() ||
                        errorCode.getValue() == RceErrorCode.USER_VERIFY_CODE_OVER_TIME.getValue()) {
                    tvVerifyCodeRemind.setText(getString(R.string.rce_register_verifycode_remind));
                } else if (errorCode.getValue() == RceErrorCode.USER_NOT_SEND_CODE.getValue()) {
                    tvVerifyCodeRemind.setText(getString(R.string.rce_register_verify_code_not_get));
                } else if (errorCode.equals(RceErrorCode.USER_NAME_INVALID_FORMAT)) {
                    tvVerifyCodeRemind.setText(getString(R.string.rce_register_invalid_name));
                } else {
                    tvVerifyCodeRemind.setText(ProviderConfig.getReminderMessage(errorCode,
                            RegisterActivity.this));
                }
                tvVerifyCodeRemind.setTextColor(getResources().getColor(R.color.color_remind));
                doWhenFail();
            }
        });
    }

    /**
     * 访客注册
     *
     * @param name   用户名
     * @param zip    国区号
     * @param phone  手机号
     * @param code   验证 token
     * @param pwd    密码
     */
    public void visitorRegister(String name, String zip, String phone, String code, String pwd) {
        // Step two: sends name, zip, phone, verify token and password; on success a toast is
        // shown, the dialog closed and the activity finished.
        AuthTask.getInstance().visitorRegister(name, zip, phone, code, pwd, new SimpleResultCallback<RegisterInfo>() {
            @Override
            public void onSuccessOnUiThread(RegisterInfo registerInfo) {
                Toast.makeText(RegisterActivity.this, R.string.rce_register_success,
                        Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                finish();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
                doWhenFail();
                // An existing user gets a prompt whose positive button finishes the activity;
                // every other error becomes a toast.
                if (errorCode == RceErrorCode.USER_EXIST) {
                    final PromptDialog dialog = PromptDialog.newInstance(RegisterActivity.this,
                            "", getString(R.string.rce_register_exist_user_prompt));
                    dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });
                    dialog.show();
                } else {
                    Toast.makeText(RegisterActivity.this, ProviderConfig.getReminderMessage(errorCode,
                            RegisterActivity.this), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shared failure cleanup: disables the register button and closes the loading dialog if one
     * was created.
     */
    public void doWhenFail() {
        btnRegister.setEnabled(false);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public boolean judgePhone() {
        String phone = cwetPhone.getText();
        // For the China code only emptiness is checked; for any other picked zip the number always
        // passes.
        if (CHINA_ZIP_CODE.equals(zipCode))
            return !TextUtils.isEmpty(phone);
        else
            return true;
    }

    public boolean judgeVerifyCodeLength() {
        // Reads the text twice; any length outside 4..6 fails, including an empty field with
        // length 0.
        if (cwetVerifyCode.getText().length() < verifyCodeMinLength || cwetVerifyCode.getText().length() > verifyCodeMaxLength) {
            return false;
        }
        return true;
    }

    public boolean judgePwd() {
        String pwd = cwetPwd.getText();
        // Length only; no character rules apply.
        return pwd.length() >= pwdMinLength && pwd.length() <= pwdMaxLength;
    }


    private boolean isEmptyEditText(ClearWriteEditText cwet) {
        // Treats both a null and an empty string as empty.
        return cwet.getText() == null || "".equals(cwet.getText());
    }

    /**
     * 倒计时
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, e.g. 59500 ms left gives 59 seconds in the label.
        long seconds = millisUntilFinished / 1000;
        String tips = String.format(getResources().getString(R.string.rce_time_count_down), seconds);
        tvVerifyCode.setText(getString(R.string.rce_verify_code_get_again) + tips);
        // Each tick keeps the label disabled, overriding any text watcher that might enable it
        // during the countdown.
        setVerifyCodeEnable(false);
    }

    @Override
    public void onFinish() {
        tvVerifyCode.setText(R.string.rce_verify_code_get_again);
        // When the countdown ends the label returns to the get-again text and becomes clickable
        // again.
        setVerifyCodeEnable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_COUNTRY && resultCode == Activity.RESULT_OK && data != null) {
            // The phone label is rebuilt from its base text plus the new zip, e.g. the phone text
            // followed by " +86".
            zipCode = data.getStringExtra("zip");
            tvPhone.setText(getString(R.string.rce_register_phone_text) + " " + zipCode);
        }
    }

    @Override
    public void onBackClick() {
        // Closes the soft keyboard before the base class handles the back action.
        Utils.closeKeyBoard(this, null);
        super.onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            // Stops the countdown started by getVerifyCode when the activity is destroyed.
            downTimer.stopDown();
        }
    }
}
