// Helper of the stand-in plugins: copies a picked content:// item into the app's files so the message has a file URI.
package io.rong.imkit.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaFiles {

    public static Uri toLocalFile(Context context, Uri picked, String dirName) {
        if (context == null || picked == null || !"content".equals(picked.getScheme())) {
            return picked;
        }
        String name = null;
        try (Cursor c = context.getContentResolver().query(picked, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0) {
                    name = c.getString(i);
                }
            }
        } catch (Exception ignored) {
            // no name available
        }
        if (name == null) {
            name = dirName + "_" + System.currentTimeMillis();
        }
        File dir = new File(context.getFilesDir(), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return picked;
        }
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(picked);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return picked;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return Uri.fromFile(out);
        } catch (Exception e) {
            return picked;
        }
    }
}
