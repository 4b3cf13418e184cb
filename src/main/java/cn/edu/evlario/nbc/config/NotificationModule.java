/*
 * Clears every notification this app has posted, which also clears their badge counts.
 */
package cn.edu.evlario.nbc.config;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏：退出登录或重置密码后清掉本应用发出的全部通知（连同其角标计数）。
 */
public class NotificationModule {

    private NotificationModule() {
    }

    /** 取消本应用的全部通知。 */
    public static void removeCount(Context context) {
        // A null context is ignored quietly, so callers on logout paths need not check.
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
