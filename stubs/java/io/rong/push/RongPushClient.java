// Stand-in for the chat SDK's push client: no push vendor here; notification taps are only logged.
package io.rong.push;

import android.content.Intent;

import io.rong.common.RLog;

public final class RongPushClient {

    private RongPushClient() {
    }

    /** Records that the user opened the app from a push notification. */
    public static void recordHWNotificationEvent(Intent intent) {
        RLog.i("RongPushClient", "notification opened: " + (intent != null ? intent.getData() : null));
    }
}
