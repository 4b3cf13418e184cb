/*
 * Makes the status bar draw over content. It clears the translucent flag, asks the window to draw
 * bar backgrounds, sets layout-fullscreen flags and paints the bar black with a chosen alpha. An
 * optional view is then pushed down by the status-bar height once, with a view tag recording that
 * it was done. setLightMode switches to dark icons and a transparent bar. Calling it after
 * setTranslucentForImageView replaces the dimmed color.
 */
package cn.edu.evlario.nbc.ui.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容画到状态栏下面，顶部的视图向下让出状态栏的高度。
 */
public class StatusBarUtil {

    /**
     * Alpha out of 255 for the default black dim, about 44% opacity.
     */
    private static final int DEFAULT_ALPHA = 112;

    private StatusBarUtil() {
    }

    /** 状态栏透明（带默认的半透明黑色遮罩），needOffsetView 向下让出状态栏高度。 */
    public static void setTranslucentForImageView(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, DEFAULT_ALPHA, needOffsetView);
    }

    /**
     * 状态栏透明，底色为 alpha（0-255）的黑色，needOffsetView（可为空）向下让出状态栏高度。
     * 同一个视图只让一次。
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        // Before Lollipop setStatusBarColor does not exist, so nothing changes.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag would draw its own system dim; setStatusBarColor only takes effect
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // ORed into the current flags, so flags set earlier, such as the light status bar, are
        // kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha is clamped: 300 becomes 255 and -5 becomes 0.
        window.setStatusBarColor(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0));
        if (needOffsetView != null) {
            // Without this tag a second call would add the status-bar height again.
            Object tag = needOffsetView.getTag(cn.edu.evlario.nbc.R.id.rce_status_bar_offset);
            if (tag instanceof Boolean && (Boolean) tag) {
                return;
            }
            ViewGroup.LayoutParams lp = needOffsetView.getLayoutParams();
            // A top margin is used when the params support it; otherwise top padding grows by the
            // height, which insets the view's content instead of moving the view.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.topMargin += getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(mlp);
            } else {
                needOffsetView.setPadding(needOffsetView.getPaddingLeft(),
                        needOffsetView.getPaddingTop() + getStatusBarHeight(activity),
                        needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
            }
            needOffsetView.setTag(cn.edu.evlario.nbc.R.id.rce_status_bar_offset, true);
        }
    }

    /** 状态栏文字和图标改为深色（API 23 起）。 */
    public static void setLightMode(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Overwrites any color set earlier, including the dim from setTranslucentForImageView.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** 状态栏高度（px）。 */
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension; when it is not found the result is
        // 0 and no offset is applied.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
