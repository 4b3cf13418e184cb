/*
 * Lets the user store a server IP address: the entered text is saved through SPUtils under the
 * ipAddress key, and any value already stored is shown when the screen opens. Any non-empty text
 * is saved as typed, while empty input only shows a toast. The current-address label is filled
 * only in onCreate, so a save does not change it until the screen is opened again. The custom
 * action bar sets the title, hides its option button and finishes the activity on back.
 */
package cn.edu.evlario.nbc.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.widget.ClearWriteEditText;

import io.rong.callkit.util.SPUtils;

public class SettingIpActivity extends BaseActivity {
    private Button registerButton;
    private ClearWriteEditText cwetIp;
    private TextView currentIpTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ip);

        registerButton = (Button) findViewById(R.id.registerButton);
        cwetIp = (ClearWriteEditText) findViewById(R.id.register_name);
        currentIpTv = (TextView) findViewById(R.id.currentIpTv);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(cwetIp.getText())) {
                    Toast.makeText(SettingIpActivity.this, "IP地址不能位空", Toast.LENGTH_SHORT).show();
                    return;
                }
                SPUtils.put(SettingIpActivity.this, "ipAddress", cwetIp.getText());
                Toast.makeText(SettingIpActivity.this, "保存成功，请退出重启APP", Toast.LENGTH_SHORT).show();
            }
        });

        // The label is set only when the key exists; otherwise it keeps its layout text.
        if (SPUtils.contains(SettingIpActivity.this, "ipAddress")) {
            String ipAddress = (String) SPUtils.get(SettingIpActivity.this, "ipAddress", "");
            currentIpTv.setText("当前IP地址:" + ipAddress);
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);

        view.findViewById(R.id.imgbtn_custom_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingIpActivity.this.finish();
            }
        });

        TextView ctvTitle = (TextView) view.findViewById(R.id.tv_custom_nav_title);
        ctvTitle.setText("设置IP");

        View option = view.findViewById(R.id.imgbtn_custom_nav_option);
        option.setVisibility(View.GONE);
    }
}
