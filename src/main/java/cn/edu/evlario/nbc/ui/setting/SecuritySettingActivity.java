/*
 * Shows the account security page: a password row, a security-email row and a list of devices
 * where this account is online. onCreate only binds views and click handling. onResume rebuilds
 * the email detail and the device rows on every return, so changes made on the password or email
 * pages show up when the user comes back. The email from CacheTask's own staff info decides both
 * the row's text and the "type" extra sent to SetEmailActivity.
 */
package cn.edu.evlario.nbc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.me.SetEmailActivity;
import cn.edu.evlario.nbc.ui.me.SetPasswordActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.ListItemCommonTextView;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 账号安全：修改密码、密保邮箱（未绑定时去绑定，已绑定时去修改），以及本账号当前在哪些端登录。
 */
public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {

    private ListItemCommonTextView emailItem;
    private LinearLayout devicesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_security_setting);
        findViewById(R.id.rce_security_password).setOnClickListener(this);
        emailItem = findViewById(R.id.rce_security_email);
        emailItem.setOnClickListener(this);
        devicesLayout = findViewById(R.id.rce_security_devices);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume so an email just bound or changed in SetEmailActivity appears on
        // return.
        emailItem.setDetail(TextUtils.isEmpty(getEmail()) ? getString(R.string.rce_security_email_unbound) : getEmail());
        showDevices();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_security_setting);
    }

    private String getEmail() {
        StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
        return me == null ? null : me.getEmail();
    }

    private void showDevices() {
        // onResume calls this repeatedly; without clearing, rows would pile up with each resume.
        devicesLayout.removeAllViews();
        Map<String, LoginStatus> statuses = AuthTask.getInstance().getLoginStatuses();
        List<LoginStatus> list = new ArrayList<>();
        for (LoginStatus status : statuses.values()) {
            // Only the map's values are used; null entries and offline statuses are dropped.
            if (status != null && status.getStatus() != LoginStatus.LOGIN_STATUS.offline) {
                list.add(status);
            }
        }
        Collections.sort(list, new Comparator<LoginStatus>() {
            @Override
            public int compare(LoginStatus a, LoginStatus b) {
                // String.valueOf turns a null platform into "null", so sorting never throws; rows
                // come out in alphabetical order of platform text.
                return String.valueOf(a.getPlatform()).compareTo(String.valueOf(b.getPlatform()));
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        // A single default-locale formatter per refresh, with minute precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        for (LoginStatus status : list) {
            View row = inflater.inflate(R.layout.rce_item_login_device, devicesLayout, false);
            ((TextView) row.findViewById(R.id.rce_device_platform)).setText(status.getPlatform());
            // A non-positive update time is shown as a blank time instead of the epoch.
            String time = status.getUpdateDt() > 0 ? format.format(new Date(status.getUpdateDt())) : "";
            ((TextView) row.findViewById(R.id.rce_device_time)).setText(time);
            devicesLayout.addView(row);
        }
        // The empty hint is visible only when no device row was added.
        findViewById(R.id.rce_security_devices_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rce_security_password) {
            startActivity(new Intent(this, SetPasswordActivity.class));
        } else if (v.getId() == R.id.rce_security_email) {
            // The email is read at click time, so the type reflects the current cache rather than
            // the value shown at the last resume.
            Intent intent = new Intent(this, SetEmailActivity.class);
            // 1 绑定邮箱，2 修改邮箱
            intent.putExtra("type", TextUtils.isEmpty(getEmail()) ? 1 : 2);
            startActivity(intent);
        }
    }
}
