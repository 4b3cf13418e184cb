/*
 * Downloads an update package to the cache directory and opens the system installer. Builder
 * starts the service with a URL; onStartCommand refuses a second download while the static
 * downloadStatus flag is false, and otherwise runs download on a worker thread. download reports
 * start, percentage, success or failure through notify methods that update the single notification
 * and the static progress listener. Success and failure reset the flag, then post to the main
 * thread, which installs (success only) and stops the service.
 */
package cn.edu.evlario.nbc.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.CustomHttp;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本的安装包：在后台线程用 OkHttp 下载，通知栏（id 1）和进度监听器报告进度，
 * 下载完成后打开安装界面。同一时间只下载一个。
 */
public class UpdateService extends Service {

    /**
     * Intent extra that carries the download URL from Builder to onStartCommand.
     */
    private static final String EXTRA_URL = "download_url";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "app_update";

    /**
     * 下载状态：true 表示当前没有在下载（可以开始新的下载），下载进行中为 false。
     */
    public static volatile boolean downloadStatus = true;

    /**
     * Static, so a listener set from a screen outlives this service instance; each notify method
     * reads it once into a local before calling it.
     */
    private static volatile UpdateProgressListener progressListener;

    /**
     * Lets the worker thread hand installation and stopSelf back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;

    /** 下载进度的监听器；开始下载后再设置也能收到之后的进度。 */
    public static void setUpdateProgressListener(UpdateProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is needed for notifications from Android O on; low importance keeps the
        // frequent progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.rce_version_update), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        // A missing URL and a running download are both rejected, but only the missing URL stops
        // the service; during a download the service must keep running, so only a toast is shown.
        if (TextUtils.isEmpty(url) || !downloadStatus) {
            if (!downloadStatus) {
                Toast.makeText(this, R.string.downloading_apk, Toast.LENGTH_SHORT).show();
            } else {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        // Cleared before the thread starts so the next start command, which also runs on the main
        // thread, already sees a download in progress.
        downloadStatus = false;
        // A URL starting with "/" is taken as a path on the app's own host, e.g. "/app/new.apk"
        // becomes the host from CustomHttp followed by that path.
        final String fullUrl = url.startsWith("/") ? CustomHttp.getHost(this) + url : url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(fullUrl);
            }
        }, "apk-download").start();
        return START_NOT_STICKY;
    }

    private void download(String url) {
        notifyStart();
        // The package goes to the "apk" folder inside the cache directory, named from the URL by
        // fileName.
        File apk = new File(new File(getCacheDir(), "apk"), fileName(url));
        File parent = apk.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OkHttpClient client = new OkHttpClient();
        // A blocking call, which is why download runs on its own thread; the try-with-resources
        // closes the response on every path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body is turned into an IOException so it takes the
            // same failure path as a broken connection.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // OkHttp gives -1 when the length is unknown; the rate below then stays at 0.
            long total = body.contentLength();
            long done = 0;
            // Starting at -1 makes the first chunk always report, even at 0%.
            int lastRate = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For a 2,000,000-byte body, 500,000 bytes read gives 25; done is multiplied
                    // before dividing so the percentage is not truncated to 0.
                    int rate = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a changed percentage is reported, so the notification is rebuilt at
                    // most about 101 times however small the chunks are.
                    if (rate != lastRate) {
                        lastRate = rate;
                        notifyProgress(rate);
                    }
                }
            }
            notifySuccess(apk);
        } catch (IOException | RuntimeException e) {
            // Removes a partly written file so a failed download leaves nothing to install;
            // notifyError then resets the flag and stops the service.
            apk.delete();
            notifyError();
        }
    }

    private static String fileName(String url) {
        // "…/files/app-release" becomes "app-release.apk" and "…/new.apk" stays as is; a URL with
        // no last path segment gives "update.apk".
        String path = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(path)) {
            return "update.apk";
        }
        return path.endsWith(".apk") ? path : path + ".apk";
    }

    private Notification.Builder notificationBuilder() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.rce_version_update))
                .setOnlyAlertOnce(true);
    }

    private void showNotification(Notification notification) {
        if (notificationManager != null) {
            // A failing notify is swallowed so a notification problem never ends the download.
            try {
                notificationManager.notify(NOTIFICATION_ID, notification);
            } catch (RuntimeException e) {
                // 没有通知权限时只是不显示
            }
        }
    }

    private void notifyStart() {
        showNotification(notificationBuilder().setContentText(getString(R.string.downloading_apk))
                .setProgress(100, 0, false).setOngoing(true).build());
        UpdateProgressListener l = progressListener;
        if (l != null) {
            l.start();
        }
    }

    private void notifyProgress(int rate) {
        showNotification(notificationBuilder()
                .setContentText(String.format(getString(R.string.rce_updating_txt), rate) + getString(R.string.rce_updating_rate))
                .setProgress(100, rate, false).setOngoing(true).build());
        UpdateProgressListener l = progressListener;
        if (l != null) {
            l.update(rate);
        }
    }

    private void notifySuccess(final File apk) {
        if (notificationManager != null) {
            // The progress notification is removed instead of replaced, since the installer screen
            // follows.
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Reset before installing so a new download is accepted straight after success.
        downloadStatus = true;
        UpdateProgressListener l = progressListener;
        if (l != null) {
            l.success();
        }
        // install starts an activity and may show a toast, so it runs on the main thread and the
        // service stops only after it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                install(apk);
                stopSelf();
            }
        });
    }

    private void notifyError() {
        // The error notification stays after the service stops and can be dismissed by tapping it.
        showNotification(notificationBuilder().setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentText(getString(R.string.update_app_error)).setAutoCancel(true).build());
        // Reset so the user can start the download again.
        downloadStatus = true;
        UpdateProgressListener l = progressListener;
        if (l != null) {
            l.error();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
    }

    /** 打开系统的安装界面。 */
    private void install(File apk) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a content URI is needed; getUriForFile throws
                // IllegalArgumentException if no provider with this authority covers the file,
                // which the catch turns into an error toast.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            } else {
                uri = Uri.fromFile(apk);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the activity is started from a service, and the read
            // grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(this, R.string.update_app_error, Toast.LENGTH_SHORT).show();
        }
    }

    /** 用法：UpdateService.Builder.create(url).build(context)。 */
    public static class Builder {
        private final String url;

        private Builder(String url) {
            this.url = url;
        }

        public static Builder create(String url) {
            return new Builder(url);
        }

        /** 启动下载服务。 */
        public void build(Context context) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra(EXTRA_URL, url);
            // Each call sends a new start command; while a download runs it only shows the
            // "downloading" toast.
            context.startService(intent);
        }
    }
}
