// Stand-in for the enterprise library's CacheTask: what the library keeps on the device for the logged-in user (SharedPreferences "rce_cache" and the per-user database).
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;
import cn.rongcloud.rce.lib.model.StaffInfo;
import stubstore.Store;

public class CacheTask {
    private static final CacheTask INSTANCE = new CacheTask();
    private static final String PREFS = "rce_cache";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PWD_SECURITY = "pwd_security";
    private static final String KEY_LOGIN_RECORD = "login_record_";
    private static final String KEY_FIRST_RESET_PWD = "first_reset_pwd_success";
    private static final String KEY_DEBUG_MODE = "debug_mode";

    private StaffInfo myStaffInfo;
    /** The store the cached profile was read from (a new store, e.g. after Store.reset, re-reads it). */
    private Store cachedFrom;

    private CacheTask() {
    }

    public static CacheTask getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = TaskManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Keeps the user who just logged in (id and password strength) across restarts. */
    synchronized void cacheLogin(Store.User user) {
        myStaffInfo = StaffInfo.fromStore(user);
        cachedFrom = Store.get();
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString(KEY_USER_ID, user.id).putInt(KEY_PWD_SECURITY, user.pwdSecurity).apply();
        }
    }

    /** Forgets the logged-in user (logout); the login records stay. */
    synchronized void clearLogin() {
        myStaffInfo = null;
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().remove(KEY_USER_ID).remove(KEY_PWD_SECURITY).apply();
        }
    }

    synchronized void setPwdSecurity(int pwdSecurity) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putInt(KEY_PWD_SECURITY, pwdSecurity).apply();
        }
    }

    /** Clears everything the library cached on the device. */
    public synchronized void clearAllCache() {
        myStaffInfo = null;
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().clear().apply();
        }
    }

    /** The id of the user logged in (kept across restarts), or null. */
    public synchronized String getUserId() {
        SharedPreferences p = prefs();
        return p == null ? Store.get().currentUserId() : p.getString(KEY_USER_ID, null);
    }

    public synchronized StaffInfo getMyStaffInfo() {
        String userId = getUserId();
        if (userId == null) {
            return null;
        }
        if (myStaffInfo == null || !userId.equals(myStaffInfo.getUserId()) || cachedFrom != Store.get()) {
            Store.User user = Store.get().user(userId);
            myStaffInfo = user == null ? null : StaffInfo.fromStore(user);
            cachedFrom = Store.get();
        }
        return myStaffInfo;
    }

    synchronized void setMyStaffInfo(StaffInfo staffInfo) {
        myStaffInfo = staffInfo;
        cachedFrom = Store.get();
    }

    /** 0: the password is weak and must be changed. */
    public synchronized int getPwdSecurity() {
        SharedPreferences p = prefs();
        return p == null ? 1 : p.getInt(KEY_PWD_SECURITY, 1);
    }

    /** Marks that this user has logged in on this device before (no data loading screen next time). */
    public synchronized void saveLoginRecord() {
        String userId = getUserId();
        SharedPreferences p = prefs();
        if (p != null && userId != null) {
            p.edit().putBoolean(KEY_LOGIN_RECORD + userId, true).apply();
        }
    }

    public synchronized boolean isLoginRecord() {
        String userId = getUserId();
        SharedPreferences p = prefs();
        return p != null && userId != null && p.getBoolean(KEY_LOGIN_RECORD + userId, false);
    }

    public synchronized void setFirstResetPwdSuccess(boolean success) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean(KEY_FIRST_RESET_PWD, success).apply();
        }
    }

    public synchronized void cacheDebugMode(boolean debug) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean(KEY_DEBUG_MODE, debug).apply();
        }
    }

    public synchronized boolean isDebugMode() {
        SharedPreferences p = prefs();
        return p != null && p.getBoolean(KEY_DEBUG_MODE, false);
    }

    /** The session cookie the school platform's server reads: "RCESESSIONID=<user id>", or "" when logged out. */
    public String getCookie() {
        String userId = getUserId();
        return userId == null ? "" : "RCESESSIONID=" + userId;
    }

    /** The most recent search keywords (newest first), from the user's database. */
    public void getSearchHistory(int limit, SimpleResultCallback<List<String>> callback) {
        List<String> keywords = new ArrayList<>();
        TaskDispatcher dispatcher = TaskManager.getInstance().getDispatcher();
        if (dispatcher != null) {
            SQLiteDatabase db = dispatcher.getDbHelper().getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT key_word FROM t_search_record ORDER BY search_time DESC LIMIT ?",
                    new String[]{String.valueOf(limit)});
            try {
                while (cursor.moveToNext()) {
                    keywords.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        if (callback != null) {
            callback.onSuccess(keywords);
        }
    }

    /** Records a search keyword (a repeated one moves to the top). */
    public void saveSearchHistory(String keyword) {
        TaskDispatcher dispatcher = TaskManager.getInstance().getDispatcher();
        if (dispatcher == null || keyword == null || keyword.trim().isEmpty()) {
            return;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("key_word", keyword.trim());
        values.put("search_time", System.currentTimeMillis());
        dispatcher.getDbHelper().getWritableDatabase().replace("t_search_record", values);
    }
}
