/*
 * Formats millisecond timestamps with a new SimpleDateFormat per call, using the default locale
 * and time zone, so calls share no formatter state.
 */
package cn.edu.evlario.nbc.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳（毫秒）的格式化。
 */
public class DateUtils {

    private DateUtils() {
    }

    /** 把毫秒时间戳按 pattern 格式化，例如 formatDate(t, "MM月dd日 HH:mm")。 */
    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
