package io.rongcloud.moment.kit.utils;

import android.content.Context;

/**
 * Emoji support of the moment kit. The platform fonts draw emoji in feeds and comments, so init
 * only keeps the application context.
 */
public class EmojiUtil {

    private static Context sContext;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
