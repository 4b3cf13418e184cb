/*
 * Shows the user's privacy settings as groups of checkboxes that act like radio buttons, loads
 * their current values from the server, and posts the edited values back. onCreate sets up the
 * views first, then starts the load. The load's callback writes the int flag fields and redraws
 * each group on the main thread. A checkbox click changes one field and redraws its group through
 * the same view helpers, so fields and boxes stay in step. The submit button sends all nine fields
 * in one JSON POST and reports the result in a toast.
 */
package cn.edu.evlario.nbc.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.utils.PermissonBean;

import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.log.RceLog;

import com.google.gson.Gson;

import io.rong.callkit.util.SPUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for every permission checkbox; the back button and the
 * submit button have their own anonymous listeners.
 */
public class PermissionControlActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Phone, email and portrait have two boxes each (allow, teacher); the other four settings add
     * a not-allow box. The view helpers keep exactly one box in each group checked, except
     * portrait, which can show none.
     */
    private CheckBox phone_allow_cbox, phone_teacher_cbox;
    private CheckBox email_allow_cbox, email_teacher_cbox;
    private CheckBox portrait_allow_cbox, portrait_teacher_cbox;
    private CheckBox video_allow_cbox, video_teacher_cbox, video_not_allow_cbox;
    private CheckBox group_allow_cbox, group_teacher_cbox, group_not_allow_cbox;
    private CheckBox pin_allow_cbox, pin_teacher_cbox, pin_not_allow_cbox;
    private CheckBox friend_allow_cbox, friend_teacher_cbox, friend_not_allow_cbox;
    /**
     * Current flag values. Both the server load and the checkbox clicks write them, and submit
     * sends them as they are. They start at 0, so submit stays off until the load succeeds.
     * hideTelFlag and hideOfficeFlag have no checkboxes; they only carry the loaded values back, so
     * a save keeps them.
     */
    private int telFlag1, mailFlag1, messageFlag1, groupFlag1, pinFlag1, friendFlag1, headFlag1, hideTelFlag, hideOfficeFlag;
    /**
     * Non-cancellable progress dialog shown while a save is running; whether it is still showing
     * also decides whether a save result is toasted.
     */
    private LoadingDialog mLoadingDg;
    private Button submit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, PermissionControlActivity.this);
        Utils.setLightStatusBar(PermissionControlActivity.this);
        setContentView(R.layout.activity_permission_control);

        mLoadingDg = LoadingDialog.create(this)
                .setDetailLabel("正在保存设置")
                .setCancellable(false);
        // initView must run before getPermissionData, because the load callback writes to the
        // checkboxes and to submit_btn, which initView looks up.
        initView();
        getPermissionData();

    }

    /**
     * Posts the given flags to user/setUserStatus on the base URL stored under "ipAddress",
     * sending the cached session cookie. The loading dialog covers the request; OkHttp callbacks
     * run off the main thread, so closing the dialog and showing the toast go through
     * runOnUiThread.
     */
    private void setPermissionData(int telFlag, int mailFlag, int messageFlag, int groupFlag,
                                  int pinFlag, int friendFlag, int headFlag, int hideTelFlag, int hideOfficeFlag) {
        if (!mLoadingDg.isShowing()) {
            mLoadingDg.show();
        }
        // The stored address is used as a plain prefix, so it must end with a slash for
        // "user/setUserStatus" to join into a valid path, as the default does.
        String baseUrl=(String) SPUtils.get(this, "ipAddress", "https://superapp.school.example/api/");
        String setPermissionUrl = baseUrl + "user/setUserStatus";
        Log.e(TAG, "cookie: -------------" + setPermissionUrl);
        Log.e(TAG, "cookie: -------------" + telFlag + "" + mailFlag + "" + messageFlag + "" + groupFlag + "" + pinFlag + "" + friendFlag + "" + headFlag + "" + hideTelFlag + "" + hideOfficeFlag);
        if (TextUtils.isEmpty(setPermissionUrl)) {
            return;
        }
        // A new client is built for each call; nothing is shared with the load request.
        OkHttpClient mClient = new OkHttpClient().newBuilder()
                .build();
        // With no cookie the save fails at once: the dialog is closed and the failure toast is
        // shown here, because no request will be made to call back and do it.
        String  mcookie="" + CacheTask.getInstance().getCookie();
        if ((mcookie).equals("")) {
            mLoadingDg.dismiss();
            Toast.makeText(PermissionControlActivity.this, "设置保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each of the nine values goes out as a JSON string, e.g. telFlag 1 becomes "1".
        JSONObject object = new JSONObject();
        try {
            object.put("telFlag", telFlag + "");
            object.put("mailFlag", mailFlag + "");
            object.put("messageFlag", messageFlag + "");
            object.put("groupFlag", groupFlag + "");
            object.put("pinFlag", pinFlag + "");
            object.put("friendFlag", friendFlag + "");
            object.put("headFlag", headFlag + "");
            object.put("hideTelFlag", hideTelFlag + "");
            object.put("hideOfficeFlag", hideOfficeFlag + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is sent as UTF-8 JSON, and the Cookie header carries the session taken from
        // CacheTask.
        RequestBody mReqbody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        Request request = new Request.Builder()
                .url(setPermissionUrl)
                .header("Cookie", mcookie)
                .post(mReqbody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure:---------------- " + e.toString());
                // A toast appears only while the dialog is still showing, so each shown dialog
                // leads to at most one result message.
                runOnUiThread(()->{
                    if (mLoadingDg.isShowing()) {
                        mLoadingDg.dismiss();
                        Toast.makeText(PermissionControlActivity.this, "设置保存失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it can be called only once per
                // response.
                String permissionDataJson = "" + response.body().string();
                Log.e(TAG, "onResponse:------------- " +permissionDataJson);
                // Only a successful status with code 10000 is reported as a successful save.
                int code = -1;
                // A body that is not JSON leaves code at -1, and a JSON body without "code" gives
                // 0 from optInt; both count as failure.
                try {
                    code = new JSONObject(permissionDataJson).optInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: HTTP 200 with {"code":10000} gives saved true; HTTP 200 with
                // {"code":500}, or HTTP 500 with code 10000, gives false.
                final boolean saved = response.isSuccessful() && code == 10000;
                runOnUiThread(()->{
                    if (mLoadingDg.isShowing()) {
                        mLoadingDg.dismiss();
                        Toast.makeText(PermissionControlActivity.this, saved ? "设置保存成功" : "设置保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
                if (permissionDataJson.equals("")) {
                    return;
                }

            }
        });
    }

    /**
     * Loads the current flags from user/getUserStatus with a GET and the cached cookie. Every
     * failure returns silently: no cookie, a network error, an empty body, unparsable JSON or a
     * code other than 10000. The fields then stay 0 and submit stays disabled.
     */
    private void getPermissionData() {
        String baseUrl=(String) SPUtils.get(this, "ipAddress", "https://superapp.school.example/api/");
        String permissionsUrl = baseUrl + "user/getUserStatus";
        Log.e(TAG, "cookie: -------------" + permissionsUrl);
        if (TextUtils.isEmpty(permissionsUrl)) {
            return;
        }
        OkHttpClient mClient = new OkHttpClient().newBuilder()
                .build();
        String  mcookie="" + CacheTask.getInstance().getCookie();
        if ((mcookie).equals("")) {
            return;
        }

        Request request = new Request.Builder()
                .url(permissionsUrl)
                .header("Cookie", mcookie)
                .get()
                .build();

        // Both callbacks run on an OkHttp worker thread; only the Runnable posted with
        // runOnUiThread touches views or fields.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure:---------------- " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String permissionDataJson = "" + response.body().string();
                Log.e(TAG, "onResponse:------------- " +permissionDataJson);
                if (permissionDataJson.equals("")) {
                    return;
                }

                // Parsing and the code check share one try, so a malformed body is logged and
                // ignored rather than thrown on the worker thread.
                Gson gson = new Gson();
                try {
                    PermissonBean bean = gson.fromJson(permissionDataJson, PermissonBean.class);
                    // 10000 with a result is success; anything else leaves the fields and
                    // checkboxes untouched.
                    if ((bean.getCode() == 10000) && bean.getResult() != null)// 获取权限数据成功
                    {
                        // 更新界面要在主线程进行
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each loaded flag is stored before its group is drawn, so a later
                                // submit sends the loaded value even when a helper's fallback case
                                // shows something else. For example, a groupFlag of 5 checks the
                                // not-allow box, yet 5 is what gets sent until a box in that group
                                // is clicked.
                                PermissonBean.ResultBean result = bean.getResult();

                                telFlag1 = result.getTelFlag();
                                viewPhone(telFlag1);
                                mailFlag1 = result.getMailFlag();
                                viewEmail(mailFlag1);
                                messageFlag1 = result.getMessageFlag();
                                noFriendMes(messageFlag1);
                                groupFlag1 = result.getGroupFlag();
                                noFriendGroup(groupFlag1);
                                pinFlag1 = result.getPinFlag();
                                pinMes(pinFlag1);
                                friendFlag1 = result.getFriendFlag();
                                addFriend(friendFlag1);
                                headFlag1 = result.getHeadFlag();
                                viewHeadImg(headFlag1);

                                hideOfficeFlag = result.getHideOfficeFlag();
                                hideTelFlag = result.getHideTelFlag();
                                submit_btn.setEnabled(true);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Draws the portrait pair: 0 checks allow, 1 checks teacher, and any other value clears both
     * boxes.
     */
    private void viewHeadImg(int headFlag1) {
        switch (headFlag1){
            case 0:
                portrait_allow_cbox.setChecked(true);
                portrait_teacher_cbox.setChecked(false);
                break;
            case 1:
                portrait_allow_cbox.setChecked(false);
                portrait_teacher_cbox.setChecked(true);
                break;
            default:
                portrait_allow_cbox.setChecked(false);
                portrait_teacher_cbox.setChecked(false);
                break;
        }
    }

    /**
     * Draws the add-friend triple: 0 checks allow, 1 checks teacher, anything else checks
     * not-allow, and the other two boxes are cleared. A CheckBox toggles itself on click, and
     * setting all three boxes every time undoes that toggle, so tapping the box that is already
     * checked leaves it checked.
     */
    private void addFriend(int friendFlag1) {
        switch (friendFlag1){
            case 0:
                friend_allow_cbox.setChecked(true);
                friend_not_allow_cbox.setChecked(false);
                friend_teacher_cbox.setChecked(false);
                break;
            case 1:
                friend_teacher_cbox.setChecked(true);
                friend_not_allow_cbox.setChecked(false);
                friend_allow_cbox.setChecked(false);
                break;
            default:
                friend_not_allow_cbox.setChecked(true);
                friend_allow_cbox.setChecked(false);
                friend_teacher_cbox.setChecked(false);
               break;
       }
    }

    /**
     * Same 0 / 1 / other mapping as addFriend, applied to the pin boxes.
     */
    private void pinMes(int pinFlag1) {
        switch (pinFlag1){
            case 0:
                pin_allow_cbox.setChecked(true);
                pin_teacher_cbox.setChecked(false);
                pin_not_allow_cbox.setChecked(false);
                break;
            case 1:
                pin_teacher_cbox.setChecked(true);
                pin_not_allow_cbox.setChecked(false);
                pin_allow_cbox.setChecked(false);
                break;
            default:
                pin_not_allow_cbox.setChecked(true);
                pin_allow_cbox.setChecked(false);
                pin_teacher_cbox.setChecked(false);
               break;
       }
    }

    /**
     * Same mapping, applied to the group boxes; the value is also written to RceLog under the
     * "tester" tag.
     */
    private void noFriendGroup(int groupFlag1) {
        RceLog.d("tester", "groupflag====="+groupFlag1);
        if (groupFlag1 == 0) {
            group_allow_cbox.setChecked(true);
            group_teacher_cbox.setChecked(false);
            group_not_allow_cbox.setChecked(false);
        }else if (groupFlag1 == 1){
            group_teacher_cbox.setChecked(true);
            group_allow_cbox.setChecked(false);
            group_not_allow_cbox.setChecked(false);
        }else {
            group_not_allow_cbox.setChecked(true);
            group_teacher_cbox.setChecked(false);
            group_allow_cbox.setChecked(false);
        }

    }

    /**
     * Same mapping, applied to the three video boxes and driven by messageFlag.
     */
    private void noFriendMes(int messageFlag1) {
        if (messageFlag1 == 0) {
            video_allow_cbox.setChecked(true);
            video_teacher_cbox.setChecked(false);
            video_not_allow_cbox.setChecked(false);
        }else if (messageFlag1 == 1) {
            video_teacher_cbox.setChecked(true);
            video_allow_cbox.setChecked(false);
            video_not_allow_cbox.setChecked(false);
        }else {
            video_not_allow_cbox.setChecked(true);
            video_teacher_cbox.setChecked(false);
            video_allow_cbox.setChecked(false);
        }
    }

    /**
     * Two-way mapping: only 0 checks allow; every other value, 2 included, checks teacher.
     */
    private void viewEmail(int mailFlag1) {
        if (mailFlag1==0){
            email_allow_cbox.setChecked(true);
            email_teacher_cbox.setChecked(false);
        }else {
            email_allow_cbox.setChecked(false);
            email_teacher_cbox.setChecked(true);
        }
    }

    /**
     * Phone pair, drawn the same way as email: only 0 means allow.
     */
    private void viewPhone(int telFlag1) {
        if (telFlag1 == 0) {
            phone_allow_cbox.setChecked(true);
            phone_teacher_cbox.setChecked(false);
        }else {
            phone_allow_cbox.setChecked(false);
            phone_teacher_cbox.setChecked(true);
        }
    }

    /**
     * Sets up the custom action bar, looks up every checkbox, registers this activity as their
     * click listener, then wires the submit button. It must run after setContentView, because
     * every lookup is in that layout.
     */
    public void initView() {
        // The title and back button are found inside the inflated action bar view, not in the
        // content layout.
        View actionbarCustomizedView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        TextView titleTextView = actionbarCustomizedView.findViewById(R.id.tv_custom_nav_title);
        titleTextView.setText(R.string.rce_permission_control);

        View backImageButton = actionbarCustomizedView.findViewById(R.id.imgbtn_custom_nav_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phone_allow_cbox = findViewById(R.id.cbox_phone_allow);
        phone_teacher_cbox = findViewById(R.id.cbox_phone_teacher);

        email_allow_cbox = findViewById(R.id.cbox_email_allow);
        email_teacher_cbox = findViewById(R.id.cbox_email_teacher);

        portrait_allow_cbox = findViewById(R.id.cbox_portrait_allow);
        portrait_teacher_cbox = findViewById(R.id.cbox_portrait_teacher);

        video_allow_cbox = findViewById(R.id.cbox_video_allow);
        video_teacher_cbox = findViewById(R.id.cbox_video_teacher);
        video_not_allow_cbox = findViewById(R.id.cbox_video_not_allow);

        group_allow_cbox = findViewById(R.id.cbox_group_allow);
        group_teacher_cbox = findViewById(R.id.cbox_group_teacher);
        group_not_allow_cbox = findViewById(R.id.cbox_group_not_allow);

        pin_allow_cbox = findViewById(R.id.cbox_pin_allow);
        pin_teacher_cbox = findViewById(R.id.cbox_pin_teacher);
        pin_not_allow_cbox = findViewById(R.id.cbox_pin_not_allow);

        friend_allow_cbox = findViewById(R.id.cbox_addfriend_allow);
        friend_teacher_cbox = findViewById(R.id.cbox_addfriend_teacher);
        friend_not_allow_cbox = findViewById(R.id.cbox_addfriend_not_allow);

        // Every checkbox click goes to onClick below, which maps the clicked id to a flag value.
        phone_allow_cbox.setOnClickListener(this);
        phone_teacher_cbox.setOnClickListener(this);

        email_allow_cbox.setOnClickListener(this);
        email_teacher_cbox.setOnClickListener(this);

        portrait_allow_cbox.setOnClickListener(this);
        portrait_teacher_cbox.setOnClickListener(this);

        video_allow_cbox.setOnClickListener(this);
        video_teacher_cbox.setOnClickListener(this);
        video_not_allow_cbox.setOnClickListener(this);

        group_allow_cbox.setOnClickListener(this);
        group_teacher_cbox.setOnClickListener(this);
        group_not_allow_cbox.setOnClickListener(this);

        pin_allow_cbox.setOnClickListener(this);
        pin_teacher_cbox.setOnClickListener(this);
        pin_not_allow_cbox.setOnClickListener(this);

        friend_allow_cbox.setOnClickListener(this);
        friend_teacher_cbox.setOnClickListener(this);
        friend_not_allow_cbox.setOnClickListener(this);


        submit_btn = findViewById(R.id.btn_submit);
        // Off until the saved flags are loaded, so a submit never overwrites them with defaults.
        submit_btn.setEnabled(false);
        // Submit reads the fields at click time, so it sends whatever the last load and the clicks
        // since then left in them.
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPermissionData(telFlag1, mailFlag1, messageFlag1, groupFlag1, pinFlag1, friendFlag1, headFlag1, hideTelFlag, hideOfficeFlag);
            }
        });



    }

    /**
     * Adds nothing to the base action bar; initView sets the title and back button itself.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
    }

    /**
     * Maps a clicked checkbox to its flag value: allow is 0, teacher 1, not-allow 2. For example,
     * a tap on cbox_group_not_allow sets groupFlag1 to 2 and redraws the group so only that box is
     * checked. Nothing is sent until submit, and ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cbox_phone_allow) {
            telFlag1=0;
            viewPhone(telFlag1);
        } else if (id == R.id.cbox_phone_teacher) {
            telFlag1=1;
            viewPhone(telFlag1);
        } else if (id == R.id.cbox_portrait_allow) {
            headFlag1=0;
            viewHeadImg(headFlag1);
        } else if (id == R.id.cbox_portrait_teacher) {
            headFlag1=1;
            viewHeadImg(headFlag1);
        } else if (id == R.id.cbox_email_allow) {
            mailFlag1=0;
            viewEmail(mailFlag1);
        } else if (id == R.id.cbox_email_teacher) {
            mailFlag1=1;
            viewEmail(mailFlag1);
        } else if (id == R.id.cbox_video_allow) {
            messageFlag1=0;
            noFriendMes(messageFlag1);
        } else if (id == R.id.cbox_video_teacher) {
            messageFlag1=1;
            noFriendMes(messageFlag1);
        } else if (id == R.id.cbox_video_not_allow) {
            messageFlag1=2;
            noFriendMes(messageFlag1);
        } else if (id == R.id.cbox_group_allow) {
            groupFlag1=0;
            noFriendGroup(groupFlag1);
        } else if (id == R.id.cbox_group_teacher) {
            groupFlag1=1;
            noFriendGroup(groupFlag1);
        } else if (id == R.id.cbox_group_not_allow) {
            groupFlag1=2;
            noFriendGroup(groupFlag1);
        } else if (id == R.id.cbox_pin_allow) {
            pinFlag1=0;
            pinMes(pinFlag1);
        } else if (id == R.id.cbox_pin_teacher) {
            pinFlag1=1;
            pinMes(pinFlag1);
        } else if (id == R.id.cbox_pin_not_allow) {
            pinFlag1=2;
            pinMes(pinFlag1);
        } else if (id == R.id.cbox_addfriend_allow) {
            friendFlag1=0;
            addFriend(friendFlag1);
        } else if (id == R.id.cbox_addfriend_teacher) {
            friendFlag1=1;
            addFriend(friendFlag1);
        } else if (id == R.id.cbox_addfriend_not_allow) {
            friendFlag1=2;
            addFriend(friendFlag1);
        }
    }
}
