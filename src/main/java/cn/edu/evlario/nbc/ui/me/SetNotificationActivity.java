/*
 * Provides two notification switches. The first controls whether pushed notifications show message
 * content, read and written through the RongIMClient push settings. The second controls whether
 * the phone still gets notifications while a computer is logged in, kept in the static
 * DevicesManagerTask.isNotification field. The updating flag marks changes made from code so the
 * content switch listener does not send them back to the server.
 */
package cn.edu.evlario.nbc.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.SwitchButton;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import io.rong.imlib.RongIMClient;

/**
 * 新消息通知：通知中是否显示消息内容（聊天 SDK 的推送设置），电脑登录时手机是否仍接收通知。
 */
public class SetNotificationActivity extends BaseActivity {

    private SwitchButton showContentSwitch;
    private SwitchButton mobileNotifySwitch;
    /**
     * True only while the content switch is being set from code, either from the loaded server
     * value or when rolling back after a failed save.
     */
    private boolean updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_set_notification);
        showContentSwitch = findViewById(R.id.rce_notification_show_content);
        mobileNotifySwitch = findViewById(R.id.rce_notification_mobile_notify);

        // This switch only writes the static flag; it makes no server call and so has no failure
        // path.
        mobileNotifySwitch.setChecked(DevicesManagerTask.isNotification);
        mobileNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DevicesManagerTask.isNotification = isChecked;
            }
        });

        // The initial value is fetched asynchronously; on error the switch keeps whatever state it
        // started with.
        RongIMClient.getInstance().getPushContentShowStatus(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean show) {
                updating = true;
                showContentSwitch.setChecked(show != null && show);
                updating = false;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        showContentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (updating) {
                    return;
                }
                RongIMClient.getInstance().setPushContentShowStatus(isChecked, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        updating = true;
                        // Restores the switch to its previous state when the server rejects the
                        // change. updating is set so this does not trigger another save.
                        buttonView.setChecked(!isChecked);
                        updating = false;
                        Toast.makeText(SetNotificationActivity.this, R.string.rce_setting_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_setting_notification);
    }
}
