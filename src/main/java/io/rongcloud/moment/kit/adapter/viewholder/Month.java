package io.rongcloud.moment.kit.adapter.viewholder;

import io.rongcloud.moment.R;

/**
 * Month labels of the moments header.
 */
final class Month {

    private static final int[] LABELS = {
            R.string.rc_moment_month_1, R.string.rc_moment_month_2, R.string.rc_moment_month_3,
            R.string.rc_moment_month_4, R.string.rc_moment_month_5, R.string.rc_moment_month_6,
            R.string.rc_moment_month_7, R.string.rc_moment_month_8, R.string.rc_moment_month_9,
            R.string.rc_moment_month_10, R.string.rc_moment_month_11, R.string.rc_moment_month_12
    };

    private Month() {
    }

    /**
     * String resource of the month label; month runs from 1 (January) to 12.
     */
    static int valueOf(int month) {
        int index = Math.max(1, Math.min(12, month)) - 1;
        return LABELS[index];
    }
}
