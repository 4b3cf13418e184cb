// Stand-in for the moments client's MediaUtils: file names, url checks and the download cache folder.
package io.rongcloud.moment.lib.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import io.rongcloud.moment.lib.RongMomentClient;

import java.io.File;

public class MediaUtils {

    /** Last path segment of the url without its query, or a name made from its hash. */
    public static String getImageName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "image_" + System.currentTimeMillis() + ".jpg";
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(path)) {
            return "image_" + Integer.toHexString(url.hashCode()) + ".jpg";
        }
        return path;
    }

    public static boolean isLegalRemoteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isLegalLocalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme);
    }

    /** Folder that downloads go to; created when missing. */
    public static String getCachePath() {
        File dir = RongMomentClient.getInstance().getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** File path behind a file:// or content:// uri, or null. */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
