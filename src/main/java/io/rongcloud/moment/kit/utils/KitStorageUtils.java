/*
 * Copies a local picture or video into the device's shared gallery storage, under a RongMoment
 * subfolder of Pictures or Movies. On API 29 and later it inserts a MediaStore row and streams the
 * bytes into the returned uri; on older versions it writes a file into the public directory and
 * asks the media scanner to index it. Both paths use the copy helper, and any exception is logged
 * and turned into false, so callers only see success or failure.
 */
package io.rongcloud.moment.kit.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import io.rong.common.RLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies media into the public gallery folders.
 */
public class KitStorageUtils {

    private static final String TAG = "KitStorageUtils";
    /**
     * Subfolder used both in the MediaStore relative path and as the legacy directory name, so
     * saved items land in the same folder on every API level.
     */
    private static final String FOLDER = "RongMoment";

    /**
     * Copies file into the public pictures folder ("image") or movies folder (any other type)
     * and lets the gallery know. Returns whether the copy was made.
     */
    public static boolean saveMediaToPublicDir(Context context, File file, String type) {
        // A null context or a missing source file returns false before any storage entry is
        // created.
        if (context == null || file == null || !file.exists()) {
            return false;
        }
        boolean image = "image".equals(type);
        // A name without a dot gets an extension from the type, e.g. "clip" saved as video becomes
        // "clip.mp4"; a name with a dot, such as "a.png", is kept as it is.
        String name = file.getName().contains(".") ? file.getName() : file.getName() + (image ? ".jpg" : ".mp4");
        try {
            // API 29 is where RELATIVE_PATH exists, so the entry is created through the content
            // resolver instead of by writing to a path.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, image ? "image/jpeg" : "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        (image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES) + "/" + FOLDER);
                Uri collection = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // insert returns null when the provider refuses the row; nothing has been written
                // then.
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    return false;
                }
                OutputStream out = resolver.openOutputStream(uri);
                if (out == null) {
                    return false;
                }
                copy(new FileInputStream(file), out);
                return true;
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(
                        image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES), FOLDER);
                // mkdirs failing means the folder could not be made, so nothing is copied.
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                File target = new File(dir, name);
                copy(new FileInputStream(file), new FileOutputStream(target));
                // The scan is what makes the legacy file appear in the gallery; it runs
                // asynchronously and its result is not awaited.
                MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
                return true;
            }
        } catch (Exception e) {
            // Any I/O or security failure from either branch ends up here and reports false.
            RLog.e(TAG, "saveMediaToPublicDir " + e.getMessage());
            return false;
        }
    }

    /**
     * Streams in to out in 8 KB chunks and closes both streams, also when a read or write throws;
     * callers pass freshly opened streams and hand them over.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
