/*
 * Persists one self-destruct time per target user, each in its own private preferences file named
 * secret_chat_ plus the user id, so values for different users never share a file.
 */
package cn.edu.evlario.nbc.secretchat;

import android.content.Context;
import android.content.SharedPreferences;

public class SecretChatUtil {

    private static final String SECRET_CHAT = "secret_chat";
    private static final String KEY_SELF_DESTRUCT_TIME = "self_destruct_time";

    private SecretChatUtil() {
    }

    public static void saveSelfDestructTime(Context context, String targetUserId, long selfDestructTime) {
        SharedPreferences sp = context.getSharedPreferences(SECRET_CHAT + "_" + targetUserId, Context.MODE_PRIVATE);
        // commit writes synchronously before returning.
        sp.edit().putLong(KEY_SELF_DESTRUCT_TIME, selfDestructTime).commit();
    }

    public static long getSelfDestructTime(Context context, String targetUserId) {
        SharedPreferences sp = context.getSharedPreferences(SECRET_CHAT + "_" + targetUserId, Context.MODE_PRIVATE);
        // Returns -1 when nothing was saved, which differs from 0, the disabled value.
        return sp.getLong(KEY_SELF_DESTRUCT_TIME, -1);
    }
}
