package io.rongcloud.moment.kit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Locale;

/**
 * Toasts and locale of the moment kit.
 */
public class SystemUtils {

    public static void showMomentToast(Context context, String text) {
        showMomentToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showMomentToast(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Language of the context's configuration, e.g. "zh" or "en".
     */
    public static String getAppLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }
}
