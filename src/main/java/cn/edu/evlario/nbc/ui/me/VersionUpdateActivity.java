/*
 * Shows the new version described by the "app_download_version_info" extra and starts an
 * UpdateService download of its URL when the button is pressed. If the extra is missing or has no
 * download URL, onCreate returns early and the button never gets a listener.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.update.UpdateService;
import cn.rongcloud.rce.lib.model.AppVersionInfo;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {

    private AppVersionInfo versionInfo;
    private Button updateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_version_update);

        TextView hasNewVersion = findViewById(R.id.has_new_version);
        updateBtn = findViewById(R.id.rce_update_button);
        TextView updateIntroTextView = findViewById(R.id.rce_update_introduction);
        TextView updateReleaseNote = findViewById(R.id.rce_release_note);
        Intent intent = getIntent();
        versionInfo = (AppVersionInfo) intent.getSerializableExtra("app_download_version_info");
        // The early return is what keeps onClick from ever running with a null versionInfo or an
        // empty URL.
        if(versionInfo == null || TextUtils.isEmpty(versionInfo.getDownloadUrl())){
            return;
        }
        // Both texts are format strings that take the version name as their argument.
        hasNewVersion.setText(String.format(getString(R.string.has_new_version), versionInfo.getVersionName()));
        updateIntroTextView.setText(String.format(getString(R.string.rce_update_introduction), versionInfo.getVersionName()));
        updateReleaseNote.setText(versionInfo.getReleaseNote());
        updateBtn.setOnClickListener(this);
        // 每次进入页面判断是否正在下载，正在下载按钮不可用。
        updateBtn.setEnabled(UpdateService.downloadStatus);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_version_update);
    }

    @Override
    public void onClick(View v) {

        // The button is disabled immediately, so repeated taps cannot start several downloads; the
        // builder then starts the download for this version's URL.
        updateBtn.setEnabled(false);

        Toast.makeText(this, R.string.downloading_apk, Toast.LENGTH_SHORT).show();
        UpdateService.Builder.create(versionInfo.getDownloadUrl()).build(this);
    }
}
