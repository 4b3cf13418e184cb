// Stand-in for the chat SDK's ImageDownloadManager: downloads a picture to the cache and decodes it scaled down.
package io.rong.imkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import io.rong.imkit.RongContext;

public class ImageDownloadManager {
    private static final ImageDownloadManager sInstance = new ImageDownloadManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ImageDownloadManager getInstance() {
        return sInstance;
    }

    public enum DownloadStatusError {
        DEVICE_DISABLE, DOWNLOAD_FAILED
    }

    public interface DownloadStatusListener {
        void downloadSuccess(String localPath, Bitmap bitmap);

        void downloadFailed(DownloadStatusError error);
    }

    public void downloadImage(final String url, final DownloadStatusListener listener) {
        final File dir = RongContext.getInstance() == null ? null : RongContext.getInstance().getCacheDir();
        if (dir == null || (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !dir.canWrite())) {
            listener.downloadFailed(DownloadStatusError.DEVICE_DISABLE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File out;
                    if (url.startsWith("file://")) {
                        out = new File(url.substring("file://".length()));
                    } else {
                        out = new File(dir, "img_" + Integer.toHexString(url.hashCode()));
                        try (InputStream in = new URL(url).openStream(); OutputStream os = new FileOutputStream(out)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                os.write(buf, 0, n);
                            }
                        }
                    }
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = 2;
                    final Bitmap bitmap = BitmapFactory.decodeFile(out.getAbsolutePath(), o);
                    final String path = out.getAbsolutePath();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null) {
                                listener.downloadFailed(DownloadStatusError.DOWNLOAD_FAILED);
                            } else {
                                listener.downloadSuccess(path, bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.downloadFailed(DownloadStatusError.DOWNLOAD_FAILED);
                        }
                    });
                }
            }
        }).start();
    }
}
