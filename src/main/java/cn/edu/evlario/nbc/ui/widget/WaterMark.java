/*
 * Renders one square tile with the current user's name, plus the staff number when present,
 * rotated over a background color. It wraps the tile in a BitmapDrawable that repeats in both
 * directions. Builder collects the two colors, and build creates the tile once. The text is read
 * from CacheTask at build time, so later changes to the user's info need a new WaterMark.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 聊天背景水印：当前用户的姓名（和工号 / 学号）斜着平铺。
 */
public class WaterMark {

    private final BitmapDrawable drawable;

    private WaterMark(Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        // Without cached staff info no text is drawn, leaving only the background color.
        String text = "";
        StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
        if (me != null) {
            text = me.getName() == null ? "" : me.getName();
            if (!TextUtils.isEmpty(me.getStaffNo())) {
                // Name and number are joined by a space; with no name the result is the number
                // preceded by a space.
                text = text + " " + me.getStaffNo();
            }
        }
        // The tile is 160 dp square: at density 3 that is a 480 by 480 px ARGB bitmap.
        int tile = (int) (160 * density);
        Bitmap bitmap = Bitmap.createBitmap(tile, tile, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(builder.backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.contentColor);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        // The canvas is rotated around the tile centre, and a negative angle turns
        // counter-clockwise, so the text rises to the right.
        canvas.rotate(-30, tile / 2f, tile / 2f);
        // The text is centred horizontally, but y is the baseline, so the glyphs sit just above
        // centre. Text wider than the tile is cut at its edges.
        canvas.drawText(text, tile / 2f, tile / 2f, paint);
        // Restoring undoes the rotation; nothing is drawn afterwards, so the tile holds just the
        // background and the text.
        canvas.restore();
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        // REPEAT on both axes tiles the image over whatever bounds the drawable is given.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public BitmapDrawable getBitmapDrawable() {
        return drawable;
    }

    public static class Builder {
        private final Context context;
        /**
         * By default the text is black at alpha 40 of 255 over a transparent background.
         */
        private int contentColor = Color.argb(40, 0, 0, 0);
        private int backgroundColor = Color.TRANSPARENT;

        public Builder(Context context) {
            this.context = context;
        }

        /** 水印文字颜色。 */
        public Builder setContentColor(int color) {
            this.contentColor = color;
            return this;
        }

        /** 背景色。 */
        public Builder setBackGroudColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public WaterMark build() {
            return new WaterMark(this);
        }
    }
}
