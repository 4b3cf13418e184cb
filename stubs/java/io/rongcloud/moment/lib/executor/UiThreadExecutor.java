// Stand-in for the moments client's UiThreadExecutor: runs work on the main thread.
package io.rongcloud.moment.lib.executor;

import android.os.Handler;
import android.os.Looper;

public class UiThreadExecutor {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runTask(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }
}
