/*
 * Drops repeated triggers on the same target within one second. A single static slot holds the
 * last accepted target and its time for all callers, and the method is synchronized around it. A
 * different target replaces the slot, so alternating A, B, A is never suppressed.
 */
package cn.edu.evlario.nbc.ui.utils;

/**
 * 防抖：同一个对象在很短的时间内重复触发时只认第一次。
 */
public class AntiShakeUtils {

    private static final long INTERVAL = 1000;

    private static Object lastTarget;
    private static long lastTime;

    private AntiShakeUtils() {
    }

    /**
     * 如果距离上次对同一个对象调用不到 1 秒，返回 true（应忽略这次触发）；否则记下这次，返回 false。
     */
    public static synchronized boolean check(Object target) {
        long now = android.os.SystemClock.elapsedRealtime();
        // Compares with equals, so equal but distinct objects count as the same target; null
        // matches only null.
        boolean same = target == null ? lastTarget == null : target.equals(lastTarget);
        // Example: A accepted at 0 ms, A again at 600 ms returns true without updating the time,
        // and A at 1100 ms returns false because the window is measured from the accepted trigger.
        if (same && now - lastTime < INTERVAL) {
            return true;
        }
        lastTarget = target;
        lastTime = now;
        return false;
    }
}
