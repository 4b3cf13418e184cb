// Stand-in for the chat SDK's RongUtils: where saved pictures go.
package io.rong.imkit.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import io.rong.imkit.R;

public class RongUtils {

    /** Pictures directory of the app's external storage (or files dir) + the SDK's sub-path; created if needed. */
    public static String getImageSavePath(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, context.getString(R.string.rc_image_default_saved_path));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
