// Stand-in for the enterprise library's DefaultPortraitGenerate: draws a default portrait (coloured square with the last character of the name) and returns its file URI.
package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;

public class DefaultPortraitGenerate {
    private static final String TAG = "DefaultPortraitGenerate";
    private static final int SIZE = 120;
    private static final int[] COLORS = {0xFF3A91F3, 0xFF74CFDE, 0xFFF14E7D, 0xFF5FCEA4, 0xFFFDB345, 0xFF8E7EF0};

    public static String generateDefaultAvatar(StaffInfo staffInfo) {
        if (staffInfo == null) {
            return generateDefaultAvatar("", "");
        }
        return generateDefaultAvatar(staffInfo.getName(), staffInfo.getUserId());
    }

    /** A file URI of the portrait for this name and id; drawn once and kept in the cache folder. */
    public static String generateDefaultAvatar(String name, String id) {
        String text = TextUtils.isEmpty(name) ? "" : name.substring(name.length() - 1);
        String key = (id == null ? "" : id) + "_" + Integer.toHexString(text.hashCode());
        Context context = TaskManager.getInstance().getContext();
        if (context == null) {
            return "";
        }
        File dir = new File(context.getCacheDir(), "default_portrait");
        File file = new File(dir, key + ".png");
        if (!file.exists()) {
            try {
                dir.mkdirs();
                Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int color = COLORS[Math.abs((id == null ? 0 : id.hashCode()) % COLORS.length)];
                canvas.drawColor(color);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(SIZE / 2f);
                paint.setTextAlign(Paint.Align.CENTER);
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                canvas.drawText(text, SIZE / 2f, SIZE / 2f + bounds.height() / 2f, paint);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                RceLog.e(TAG, "generate portrait failed: " + e.getMessage());
                return "";
            }
        }
        return Uri.fromFile(file).toString();
    }
}
