/*
 * Static helpers that write the pattern-lock settings to the app-private "pattern_lock"
 * preferences.
 */
package cn.edu.evlario.nbc.lock.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势锁的设置，存在 SharedPreferences "pattern_lock" 里：是否允许使用手势解锁，连续画错的次数。
 */
public class PatternLockManager {

    private static final String PREFS = "pattern_lock";
    private static final String KEY_ALLOWED = "allowed";
    private static final String KEY_ERROR_COUNT = "error_count";

    private PatternLockManager() {
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so any context can be passed in.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setIsAllowed(Context context, boolean allowed) {
        // apply() writes to disk asynchronously. A read right after in the same process still sees
        // the new value.
        prefs(context).edit().putBoolean(KEY_ALLOWED, allowed).apply();
    }

    public static void setErrorCount(Context context, int count) {
        // Each call overwrites the stored count; callers keep track of it themselves.
        prefs(context).edit().putInt(KEY_ERROR_COUNT, count).apply();
    }
}
