// Stand-in for the enterprise library's RceLog: the library's log, written to android.util.Log.
package cn.rongcloud.rce.lib.log;

import android.util.Log;

public class RceLog {
    private static final String PREFIX = "RCE-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
