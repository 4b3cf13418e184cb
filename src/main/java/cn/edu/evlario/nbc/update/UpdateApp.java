/*
 * Asks the server for the app's newest version and, when the upgrade is forced, blocks the user
 * with a non-cancellable dialog whose button starts the download. checkUpdate keeps the context
 * and the fetched version info in static fields, and the info stays cached for the life of the
 * process, so later calls answer at once without a request. Download progress reaches the screen
 * only through the static handler: the progress listener posts START, UPDATE, DONE or ERROR
 * messages, and handleMessage updates or closes the shared loading dialog, or on error shows a
 * dialog whose confirm button ends the process.
 */
package cn.edu.evlario.nbc.update;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.LoadingDialog;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;

public class UpdateApp {
    /**
     * Message codes the progress listener sends to handler; an UPDATE message carries the rate in
     * arg1.
     */
    private static final int START = 0;
    private static final int UPDATE = 1;
    private static final int DONE = 2;
    private static final int ERROR = 3;
    public static final String NEW_LINE_CONST = "\n";
    /**
     * State shared by checkUpdate, its click listener and handler: loadingDialog is created when
     * the download starts, appVersionInfo caches the first server answer, and context is the one
     * last passed to checkUpdate.
     */
    private static LoadingDialog loadingDialog;
    private static AppVersionInfo appVersionInfo;
    private static Context context;
    /**
     * All dialog work for the download happens here rather than in the listener callbacks;
     * returning false marks the message as unhandled, so Handler.handleMessage also runs for it.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case START:
                    // START changes nothing on screen.
                    break;
                case UPDATE:
                    // The rate in arg1 fills the rce_updating_txt format and rce_updating_rate is
                    // appended, the same label built at rate 0 when the loading dialog opens.
                    loadingDialog.updateDetailLabel(
                            String.format(context.getString(R.string.rce_updating_txt), message.arg1)
                                    + context.getString(R.string.rce_updating_rate));
                    break;
                case DONE:
                    loadingDialog.dismiss();
                    // Clearing the static field drops the reference to the caller's Context once
                    // the download has finished.
                    context = null;
                    break;
                case ERROR:
                    // The error dialog cannot be cancelled, so confirming it, which ends the app,
                    // is the only way out.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.update_app_error)
                            .setMessage(R.string.update_app_exit)
                            .setPositiveButton(
                                    R.string.rce_confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            NotificationManager nManager =
                                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            // Removes this app's notification with id 1 before the
                                            // process is killed.
                                            nManager.cancel(1);
                                            Process.killProcess(Process.myPid());
                                            System.exit(0);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 更新App
     *
     * @param ctx      上下文
     * @param callback 升级信息回调
     */
    public static void checkUpdate(final Context ctx, final Callback<AppVersionInfo> callback) {
        // A cached answer goes straight to the callback even when the upgrade is forced, so the
        // forced dialog appears only for the call that fetched the info.
        if (null != appVersionInfo) {
            if (null != callback) {
                callback.onSuccess(appVersionInfo);
            }
            return;
        }
        // Stored statically so the async result, the dialogs and the handler can all reach it.
        context = ctx;
        // Sends the installed version code; the answer is delivered on the UI thread.
        ThemeTask.getInstance()
                .getAppVersion(
                        Utils.getVersionCode(context),
                        new SimpleResultCallback<AppVersionInfo>() {
                            @Override
                            public void onSuccessOnUiThread(final AppVersionInfo versionInfo) {
                                appVersionInfo = versionInfo;
                                // A forceUpgrade of 0 passes the info to the caller with no
                                // dialog; any other value shows the blocking dialog, and the
                                // callback is never called for this request.
                                if (appVersionInfo.getForceUpgrade() == 0) {
                                    if (null != callback) {
                                        callback.onSuccess(versionInfo);
                                    }
                                    return;
                                }
                                // The window gets the update_dialog layout only after show(), and
                                // the title, note and button are then looked up in that window.
                                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.show();
                                alertDialog.setCancelable(false);
                                alertDialog.getWindow().setContentView(R.layout.update_dialog);
                                //版本描述
                                TextView releaseNote = alertDialog.getWindow().findViewById(R.id.dialog_release_note);
                                TextView textView = alertDialog.getWindow().findViewById(R.id.dialog_update_title);
                                textView.setText(String.format(context.getString(R.string.rce_update_introduction), appVersionInfo.getVersionName()));
                                // NEW_LINE_CONST adds a trailing line break after the release
                                // note.
                                releaseNote.setText(appVersionInfo.getReleaseNote() + NEW_LINE_CONST);
                                alertDialog.getWindow().findViewById(R.id.dialog_update).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Starts the download service for the server's URL; the
                                        // listener registered next reports its progress.
                                        UpdateService.Builder.create(appVersionInfo.getDownloadUrl())
                                                .build(context);
                                        // Each callback only posts a message to handler, which
                                        // does the UI work.
                                        UpdateService.setUpdateProgressListener(
                                                new UpdateProgressListener() {
                                                    @Override
                                                    public void start() {
                                                        Message message = Message.obtain();
                                                        message.what = START;
                                                        handler.sendMessage(message);
                                                    }

                                                    @Override
                                                    public void update(int rate) {
                                                        Message message = Message.obtain();
                                                        message.what = UPDATE;
                                                        message.arg1 = rate;
                                                        handler.sendMessage(message);
                                                    }

                                                    @Override
                                                    public void success() {
                                                        Message message = Message.obtain();
                                                        message.what = DONE;
                                                        handler.sendMessage(message);
                                                    }

                                                    @Override
                                                    public void error() {
                                                        Message message = Message.obtain();
                                                        message.what = ERROR;
                                                        handler.sendMessage(message);
                                                    }
                                                });
                                        // The loading dialog opens at rate 0 and cannot be
                                        // cancelled, so the user waits for DONE or ERROR.
                                        loadingDialog =
                                                LoadingDialog.create(context)
                                                        .setCancellable(false)
                                                        .setDetailLabel(String.format(context.getString(R.string.rce_updating_txt), 0)
                                                                + context.getString(R.string.rce_updating_rate));
                                        loadingDialog.show();
                                        // The update choice dialog closes once the loading dialog
                                        // is showing.
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        });
    }


}
