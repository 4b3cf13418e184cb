/*
 * Converts dp to px with the display density, adding 0.5 before truncating to round. Example: 10
 * dp at density 2.75 gives 27.5 + 0.5, which is 28.
 */
package cn.edu.evlario.nbc.ui.utils;

import android.content.Context;

/**
 * 尺寸换算。
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /** dp 转为 px（四舍五入）。 */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
