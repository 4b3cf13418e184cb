/*
 * Formats a Date with a pattern, using a new default-locale formatter per call like DateUtils, but
 * it accepts a Date and tolerates null.
 */
package cn.edu.evlario.nbc.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化。
 */
public class RceDateUtils {

    private RceDateUtils() {
    }

    /** 按 pattern（SimpleDateFormat 的写法）格式化；date 为空时返回空串。 */
    public static String formatDate(Date date, String pattern) {
        // A null date gives an empty string instead of an exception.
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
