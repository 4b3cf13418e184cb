/*
 * About screen showing the app version, an update entry, version history and a hidden debug entry.
 * onCreate reads an optional download URL and AppVersionInfo from the intent. It marks an update
 * as available only when version info is present and getDownloadUrl yields a non-empty URL.
 * Tapping the version text counts toward turning on debug mode, which is stored through CacheTask
 * and read back in onResume to show or hide the debug entry.
 */
package cn.edu.evlario.nbc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;

/**
 * 关于：应用名和版本，"版本更新"（有新版本时带红点，进入 VersionUpdateActivity）、"历史版本"。
 * 连续点击版本号 5 次打开调试模式，之后显示"调试信息"（DebugActivity）；调试模式由 CacheTask 保存。
 * extras："app_download_url"（String，可为空）、"app_download_version_info"（AppVersionInfo，可为空）。
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_DOWNLOAD_URL = "app_download_url";
    private static final String EXTRA_VERSION_INFO = "app_download_version_info";
    /**
     * Number of taps on the version text needed to enable debug mode. The count lives in
     * versionTapCount and starts again at zero for each new instance of this screen.
     */
    private static final int DEBUG_TAP_COUNT = 5;

    private AppVersionInfo versionInfo;
    private String downloadUrl;
    private View debugItem;
    private int versionTapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.changeStatusBar(true, this);
        Utils.setLightStatusBar(this);
        setContentView(R.layout.rce_activity_about);

        downloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);
        versionInfo = (AppVersionInfo) getIntent().getSerializableExtra(EXTRA_VERSION_INFO);

        TextView versionView = findViewById(R.id.rce_about_version);
        versionView.setText(getString(R.string.rce_about_version, Utils.getVersionName(this)));
        versionView.setOnClickListener(this);

        findViewById(R.id.rce_about_update).setOnClickListener(this);
        findViewById(R.id.rce_about_history).setOnClickListener(this);
        debugItem = findViewById(R.id.rce_about_debug);
        debugItem.setOnClickListener(this);

        // Uses the same condition as the update click in onClick, so the red dot and the click
        // behaviour always agree.
        boolean hasNewVersion = versionInfo != null && !TextUtils.isEmpty(getDownloadUrl());
        findViewById(R.id.rce_about_update_red).setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.rce_about_update_detail)).setText(hasNewVersion
                ? getString(R.string.has_new_version, versionInfo.getVersionName())
                : getString(R.string.rce_about_latest_version));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在调试页关闭调试模式后回到这里，入口随之隐藏
        debugItem.setVisibility(CacheTask.getInstance().isDebugMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_about);
    }

    /**
     * Prefers the URL passed in the intent and falls back to the one inside versionInfo; returns
     * null when neither exists.
     */
    private String getDownloadUrl() {
        if (!TextUtils.isEmpty(downloadUrl)) {
            return downloadUrl;
        }
        return versionInfo == null ? null : versionInfo.getDownloadUrl();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rce_about_update) {
            if (versionInfo != null && !TextUtils.isEmpty(getDownloadUrl())) {
                Intent intent = new Intent(this, VersionUpdateActivity.class);
                // Only the version info is passed on; the download URL extra is not forwarded to
                // VersionUpdateActivity.
                intent.putExtra(EXTRA_VERSION_INFO, versionInfo);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.rce_about_latest_version, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.rce_about_history) {
            startActivity(new Intent(this, HistoryVersionInfoActivity.class));
        } else if (id == R.id.rce_about_debug) {
            startActivity(new Intent(this, DebugActivity.class));
        } else if (id == R.id.rce_about_version) {
            // Once debug mode is on, further taps are ignored and not counted.
            if (CacheTask.getInstance().isDebugMode()) {
                return;
            }
            versionTapCount++;
            // On the fifth tap the counter resets, debug mode is saved, and the entry is shown at
            // once without waiting for onResume.
            if (versionTapCount >= DEBUG_TAP_COUNT) {
                versionTapCount = 0;
                CacheTask.getInstance().cacheDebugMode(true);
                debugItem.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.rce_about_debug_opened, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
