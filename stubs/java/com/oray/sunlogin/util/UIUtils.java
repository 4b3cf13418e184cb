// Stand-in for the remote-desktop SDK's UIUtils: unit conversion.
package com.oray.sunlogin.util;

import android.content.Context;

public class UIUtils {
    public static int dp2px(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
