// Stand-in for the chat SDK's ExtensionHistoryUtil: remembers per conversation whether the input bar was in voice or text mode.
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import io.rong.imlib.model.Conversation;

public class ExtensionHistoryUtil {
    private static final String PREF = "RongExtension";

    public enum ExtensionBarState {
        NORMAL, VOICE
    }

    public static void setExtensionBarState(Context context, String id, Conversation.ConversationType type, ExtensionBarState state) {
        prefs(context).edit().putString(id, state.name()).apply();
    }

    public static ExtensionBarState getExtensionBarState(Context context, String id, Conversation.ConversationType type) {
        String s = prefs(context).getString(id, ExtensionBarState.NORMAL.name());
        try {
            return ExtensionBarState.valueOf(s);
        } catch (IllegalArgumentException e) {
            return ExtensionBarState.NORMAL;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
