/*
 * Turns epoch-millisecond timestamps into the localized texts shown next to feeds and notices.
 * Both public formatters compare the timestamp with the current clock in the default time zone,
 * falling through from the finest bucket to date-only forms, and take wording and patterns from
 * string resources. The private helpers build a fresh SimpleDateFormat and Calendar per call, so
 * no formatter state is shared.
 */
package io.rongcloud.moment.kit.utils;

import android.content.Context;

import io.rongcloud.moment.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the moment kit.
 */
public class TimeUtils {

    /**
     * Durations in milliseconds; HOUR is 3,600,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Time of a feed: "刚刚" within a minute, "n分钟前" within an hour, "n小时前" today,
     * "昨天 HH:mm", then "MM月dd日" this year and "yyyy年MM月dd日" before.
     */
    public static String getMomentTimeFormat(long time, Context context) {
        long now = System.currentTimeMillis();
        // A timestamp in the future gives a negative diff, which is below MINUTE and so shows as
        // just now.
        long diff = now - time;
        if (diff < MINUTE) {
            return context.getString(R.string.rc_moment_time_just_now);
        }
        if (diff < HOUR) {
            // Whole minutes, truncated: a diff of 150,000 ms gives 2.
            return context.getString(R.string.rc_moment_time_minutes_ago, (int) (diff / MINUTE));
        }
        // Reached only after an hour has passed: a post at 09:10 seen at 11:05 gives 6,900,000 /
        // 3,600,000, truncated to 1 hour.
        if (isSameDay(time, now)) {
            return context.getString(R.string.rc_moment_time_hours_ago, (int) (diff / HOUR));
        }
        // Yesterday is the calendar day holding now minus 24 hours, so a post at 22:00 seen at
        // 00:30 shows "yesterday 22:00" rather than hours ago.
        if (isSameDay(time, now - 24 * HOUR)) {
            return context.getString(R.string.rc_moment_time_yesterday, format(time, "HH:mm"));
        }
        // Only the year field is compared, so a post from late December seen in January falls to
        // the year-month-day form.
        if (isSameYear(time, now)) {
            return formatDate(context, time, R.string.rc_moment_time_format_month_day);
        }
        return formatDate(context, time, R.string.rc_moment_time_format_year_month_day);
    }

    /**
     * Time of a notice: "HH:mm" today, "昨天 HH:mm", "MM月dd日 HH:mm" this year,
     * "yyyy年MM月dd日" before.
     */
    public static String getConversationFormatDate(long time, Context context) {
        long now = System.currentTimeMillis();
        // Unlike the feed format there are no relative minutes or hours; anything today shows its
        // clock time.
        if (isSameDay(time, now)) {
            return format(time, "HH:mm");
        }
        if (isSameDay(time, now - 24 * HOUR)) {
            return context.getString(R.string.rc_moment_time_yesterday, format(time, "HH:mm"));
        }
        if (isSameYear(time, now)) {
            return formatDate(context, time, R.string.rc_moment_time_format_month_day_time);
        }
        return formatDate(context, time, R.string.rc_moment_time_format_year_month_day);
    }

    /**
     * Formats millis with the SimpleDateFormat pattern held by the string resource formatStrRes.
     */
    public static String formatDate(Context context, long millis, int formatStrRes) {
        // The pattern comes from resources so each language can order year, month and day its own
        // way.
        return format(millis, context.getString(formatStrRes));
    }

    /**
     * Month of millis, 1 to 12.
     */
    public static int getDateMonth(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar.MONTH counts from 0, hence the +1.
        return c.get(Calendar.MONTH) + 1;
    }

    private static String format(long millis, String pattern) {
        // The default locale decides month names and digits of the formatted text.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // Days match only when both year and day of year match; day of year alone would equate
        // dates a year apart.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }
}
