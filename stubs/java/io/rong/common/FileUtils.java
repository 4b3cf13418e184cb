// Stand-in for the chat SDK's FileUtils: cache folders and file copies used by the app.
package io.rong.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** A folder under the app's external cache (internal cache when there is none), created if missing. */
    public static String getCachePath(Context context, String dirName) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** Copies src to dirPath + name (dirPath ends with a separator); null on failure. */
    public static File copyFile(File src, String dirPath, String name) {
        if (src == null || !src.exists() || dirPath == null || name == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File dest = new File(dir, name);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return dest;
        } catch (IOException e) {
            RLog.e(TAG, "copyFile " + e.getMessage());
            return null;
        }
    }

    /** Writes the bitmap as JPEG to dirPath + name; null on failure. */
    public static File convertBitmap2File(Bitmap bitmap, String dirPath, String name) {
        if (bitmap == null || dirPath == null || name == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File dest = new File(dir, name);
        try (OutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return dest;
        } catch (IOException e) {
            RLog.e(TAG, "convertBitmap2File " + e.getMessage());
            return null;
        }
    }
}
