/*
 * Static store of recalled text, kept in a private SharedPreferences file and keyed by message UId
 * so the text can be offered for re-editing. init must run once before use; until then saveMsg
 * does nothing and getMsg returns an empty string. Each entry is a JSON object, and getMsg reads
 * back only its text field.
 */
package cn.edu.evlario.nbc.ui.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存已撤回的文本消息，供"重新编辑"使用。
 * 以消息 UId 为键，值为 {"text": 文本, "id": 本地消息 id, "time": 保存时间}。
 */
public class ReeditRecallMsgPref {

    private static final String PREF_NAME = "rce_reedit_recall_msg";
    private static final String KEY_TEXT = "text";
    private static final String KEY_ID = "id";
    private static final String KEY_TIME = "time";

    /**
     * Set once by init and shared by all static methods; null means init has not run.
     */
    private static SharedPreferences preferences;

    private ReeditRecallMsgPref() {
    }

    public static synchronized void init(Context context) {
        // Later calls are ignored; the application context is used so no activity is held.
        if (preferences == null && context != null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存撤回的文本
     *
     * @param uid       消息 UId
     * @param text      撤回前的文本
     * @param messageId 本地消息 id
     */
    public static void saveMsg(String uid, String text, int messageId) {
        // Does nothing before init or when the UId or text is empty.
        if (preferences == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(text)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TEXT, text);
            object.put(KEY_ID, messageId);
            object.put(KEY_TIME, System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        // Overwrites any earlier entry for the same UId; apply updates memory at once and writes
        // to disk in the background.
        preferences.edit().putString(uid, object.toString()).apply();
    }

    /**
     * 取出撤回的文本，没有时返回空串
     */
    public static String getMsg(String uid) {
        if (preferences == null || TextUtils.isEmpty(uid)) {
            return "";
        }
        String value = preferences.getString(uid, null);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // A missing text field or unparsable JSON both give an empty string, the same as no
            // entry.
            return new JSONObject(value).optString(KEY_TEXT, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
