/*
 * Routes app start: with no cached user id it goes straight to LoginActivity; otherwise it waits
 * for TaskManager to sync configuration, then initializes ProviderConfig and
 * ActivityLifecycleManager, logs in from cache and opens MainActivity. Sync failure, or a cached
 * user that is gone after loginWithCache, sends it to the login page instead.
 */
package cn.edu.evlario.nbc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.edu.evlario.nbc.ActivityLifecycleManager;
import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.provider.ProviderConfig;
import cn.edu.evlario.nbc.ui.login.LoginActivity;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.log.RceLog;

/**
 * 启动页。没有缓存的登录时进入登录页；有缓存的登录时做与登录页相同的初始化
 * （同步配置、登记消息模板、记录页面栈），用缓存登录，然后进入主界面。
 */
public class SplashActivity extends BaseNoActionbarActivity {

    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_splash);

        // Returning here skips the config sync entirely when no user is cached.
        if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Both outcomes finish this activity, so the splash does not stay on the back stack.
        TaskManager.getInstance().syncConfigIfNeed(new TaskManager.SyncConfigCallback() {
            @Override
            public void onFailSyncConfig(RceErrorCode error) {
                RceLog.e(TAG, "sync config failed: " + error);
                openLogin();
            }

            @Override
            public void onSuccessSyncConfig() {
                ProviderConfig.init(getApplicationContext());
                ActivityLifecycleManager.getInstance().init(getApplicationContext());
                AuthTask.getInstance().loginWithCache();
                // loginWithCache 在账号失效时会清掉缓存的用户
                if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
                    openLogin();
                    return;
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    private void openLogin() {
        // Guards against starting a second page when a late callback arrives after this activity
        // has already finished.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
