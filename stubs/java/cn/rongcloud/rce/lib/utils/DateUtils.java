// Stand-in for the enterprise library's DateUtils.
package cn.rongcloud.rce.lib.utils;

import java.util.Calendar;

public class DateUtils {

    /** Whether the time (ms) lies in the current calendar year. */
    public static boolean isCurrentYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
