/*
 * Lets the user bind or change the email on their cached staff profile through a two-step server
 * exchange. The email field is prefilled from CacheTask. The send button starts a 60-second
 * countdown and posts the address to the send-code endpoint. The action bar's confirm option then
 * posts the address plus the entered code to the confirm endpoint. Both requests carry the type
 * read from the intent extra, which also picks the title, and both report server or network
 * problems in the tips view. On success the address returned by the server is written back to the
 * cached profile and the screen closes.
 */
package cn.edu.evlario.nbc.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.CustomHttp;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.utils.downtime.DownTimer;
import cn.edu.evlario.nbc.ui.utils.downtime.DownTimerListener;
import cn.edu.evlario.nbc.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.lib.CacheTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.lib.model.internal.GsonBaseResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEmailActivity extends BaseActivity {
    /**
     * Read from the "type" intent extra in onCreateActionBar, defaulting to 0. A value of 1 gives
     * the bind title plus a prompt toast, any other value the change title, and the value is sent
     * in both requests.
     */
    private int type = 0;
    private ClearWriteEditText editEmail;
    private Button btnSend;
    private EditText  editCode;
    private TextView tipsTextView;
    private TextView optionsTextView;

    /**
     * A single timer reused for every send; countDown replaces its listener each time before
     * restarting it.
     */
    private DownTimer downTimer = new DownTimer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.activity_set_email);
        initView();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        type = getIntent().getIntExtra("type", 0);
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        view.findViewById(R.id.imgbtn_custom_nav_back).setOnClickListener(v -> finish());

        TextView titleTextView = (TextView) view.findViewById(R.id.tv_custom_nav_title);
        titleTextView.setText(type == 1 ? R.string.rce_bind_email_title : R.string.rce_change_email_title);
        if (type == 1) {
            SystemUtils.showMomentToast(this, "经系统检测您未绑定邮箱，请完善邮箱", Toast.LENGTH_LONG);
        }

        optionsTextView = (TextView) view.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText(R.string.rce_OK);
        setOptionsTextEnable(false);
        optionsTextView.setOnClickListener(v -> postConfirmRequest());
    }

    private void initView() {
        editEmail = (ClearWriteEditText) findViewById(R.id.edit_email);
        btnSend = (Button) findViewById(R.id.btn_send);
        editCode = (EditText) findViewById(R.id.edit_text);
        tipsTextView = (TextView) findViewById(R.id.tv_tips);

        // Prefills the current cached address; a null or empty address gives an empty field.
        String email = CacheTask.getInstance().getMyStaffInfo().getEmail();
        editEmail.setText(TextUtils.isEmpty(email) ? "" : email);

        btnSend.setOnClickListener(view -> {
            // An empty email only shows a tip and neither starts the countdown nor sends a
            // request; no format check is made here.
            if (TextUtils.isEmpty(editEmail.getText())) {
                tipsTextView.setText("邮箱不能为空");
            } else {
                Utils.closeKeyBoard(SetEmailActivity.this, editEmail);
                // The countdown is started before the request is sent, so the button is locked by
                // the timer even when the request later fails.
                countDown();
                postVerificationCode();
            }
        });

        // The confirm option is only enabled once a full verification code has been entered
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setOptionsTextEnable(s.length() >= 6);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Locks the send button for 60 * 1000L = 60,000 ms. Each tick disables clicks and shows the
     * whole seconds left (for example, 42,700 ms left shows 42). The finish callback restores
     * clicks, the normal color and the original label.
     */
    private void countDown() {
        downTimer.setListener(new DownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSend.setClickable(false);
                btnSend.setTextColor(getResources().getColor(R.color.rce_pin_bg_new_color));
                btnSend.setText(String.format(getResources().getString(R.string.rce_time_count_down), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btnSend.setClickable(true);
                btnSend.setTextColor(getResources().getColor(R.color.rce_pin_bg_color));
                btnSend.setText("获取验证码");
            }
        });
        downTimer.startDown(60 * 1000L);
    }

    /**
     * Besides enabling or disabling, switches the text between the primary and disabled colors so
     * the state is visible.
     */
    private void setOptionsTextEnable(boolean enable) {
        optionsTextView.setEnabled(enable);
        optionsTextView.setTextColor(enable ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_button_blue_disabled));
    }

    /**
     * Asks the server to mail a code to the entered address. OkHttp callbacks run off the main
     * thread, so every view update is posted with runOnUiThread.
     */
    private void postVerificationCode() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", editEmail.getText());
            jsonObject.put("type", type);

            CustomHttp.postJson("/api/email/sendCode", jsonObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> SystemUtils.showMomentToast(SetEmailActivity.this, "网络错误"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, on the callback thread, because string() does
                    // blocking I/O; only the resulting text is handed to the UI thread.
                    final String responseText = response.body().string();

                    runOnUiThread(() -> {
                        GsonBaseResult baseResult = null;
                        try {
                            baseResult = new Gson().fromJson(responseText, GsonBaseResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A body that is no JSON, or empty, counts as a failed request.
                        if (response.isSuccessful() && baseResult != null) {
                            // Any code other than 10000 shows the server's msg in the remind
                            // color; 10000 shows the sent prompt in blue.
                            if (baseResult.getCode() != 10000) {
                                tipsTextView.setText(baseResult.getMsg());
                                tipsTextView.setTextColor(getResources().getColor(R.color.color_remind));
                            } else {
                                tipsTextView.setText(R.string.rce_verify_code_sent_prompt);
                                tipsTextView.setTextColor(getResources().getColor(R.color.rce_blue));
                            }
                        } else {
                            tipsTextView.setText("网络请求失败");
                            tipsTextView.setTextColor(getResources().getColor(R.color.color_remind));
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the address, type and entered code. On code 10000 the email inside the result object
     * is stored in the cached profile and the activity finishes. Otherwise the tips view shows the
     * server message or a generic failure.
     */
    private void postConfirmRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", editEmail.getText());
            jsonObject.put("type", type);
            jsonObject.put("code", editCode.getText());

            CustomHttp.postJson("/api/email/confirm", jsonObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> SystemUtils.showMomentToast(SetEmailActivity.this, "网络错误"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseText = response.body().string();

                    runOnUiThread(() -> {
                        // Unlike the send path, a non-JSON body or a missing result or email field
                        // throws JSONException and is shown as a failed request.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject object = new JSONObject(responseText);
                                int code = object.optInt("code");
                                if (code != 10000) {
                                    tipsTextView.setText(object.optString("msg"));
                                    tipsTextView.setTextColor(getResources().getColor(R.color.color_remind));
                                } else {
                                    JSONObject result = object.getJSONObject("result");
                                    String email = result.getString("email");

                                    // The cache receives the address the server returned, not the
                                    // field text.
                                    CacheTask.getInstance().getMyStaffInfo().setEmail(email);
                                    SystemUtils.showMomentToast(SetEmailActivity.this, "绑定邮箱成功");
                                    finish();
                                }
                            } catch (JSONException e) {
                                tipsTextView.setText("网络请求失败");
                                tipsTextView.setTextColor(getResources().getColor(R.color.color_remind));
                            }
                        } else {
                            tipsTextView.setText("网络请求失败");
                            tipsTextView.setTextColor(getResources().getColor(R.color.color_remind));
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
