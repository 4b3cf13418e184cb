/*
 * Debug dialog that shows one fact, chosen by type. Type 0 shows the server host with the server's
 * published version, fetched asynchronously. Type 1 shows the stored app key, and every other
 * value shows the app's own version name and code. Each type ends in showMessage, which opens an
 * alert with a single confirm button.
 */
package cn.edu.evlario.nbc.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.CustomHttp;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;

/**
 * 调试信息框。type：0 服务器（地址和服务器发布的最新版本），1 AppKey，2 本应用版本。
 */
public class InformationDialog {

    public static final int TYPE_SERVER_VERSION = 0;
    public static final int TYPE_APP_KEY = 1;
    public static final int TYPE_APP_VERSION = 2;

    private final Context context;
    private final int type;

    public InformationDialog(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void show() {
        switch (type) {
            case TYPE_SERVER_VERSION:
                showServerInfo();
                break;
            case TYPE_APP_KEY:
                // Read from the app-private preference file "RceSp".
                SharedPreferences sp = context.getApplicationContext().getSharedPreferences("RceSp", Context.MODE_PRIVATE);
                showMessage(R.string.rce_about_debug_app_key, sp.getString("appkey", ""));
                break;
            case TYPE_APP_VERSION:
            // Unknown type values fall through to the app-version dialog.
            default:
                showMessage(R.string.rce_about_debug_app_version,
                        Utils.getVersionName(context) + " (" + Utils.getVersionCode(context) + ")");
                break;
        }
    }

    private void showServerInfo() {
        // The host is read before the request starts and reused by both callbacks.
        final String host = CustomHttp.getHost(context);
        ThemeTask.getInstance().getAppVersion(0, new SimpleResultCallback<AppVersionInfo>() {
            @Override
            public void onSuccessOnUiThread(AppVersionInfo info) {
                // A null info still shows the dialog, with "-" as the version.
                showMessage(R.string.rce_about_debug_server_version, context.getString(R.string.rce_debug_server_info,
                        host, info == null ? "-" : info.getVersionName()));
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                showMessage(R.string.rce_about_debug_server_version, context.getString(R.string.rce_debug_server_info,
                        host, Utils.getVersionName(context)));
            }
        });
    }

    private void showMessage(int title, String message) {
        // The context must be able to show a dialog window, since the callbacks may call this
        // after the request returns.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.rce_confirm, null)
                .show();
    }
}
