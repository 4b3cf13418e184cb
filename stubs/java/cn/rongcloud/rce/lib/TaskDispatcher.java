// Stand-in for the enterprise library's TaskDispatcher: hands the tasks their context and the per-user database.
package cn.rongcloud.rce.lib;

import android.content.Context;

import cn.rongcloud.rce.lib.db.RceDbHelper;

public class TaskDispatcher {
    private final Context context;
    private RceDbHelper dbHelper;
    private String dbUserId;

    TaskDispatcher(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The database of the user logged in ("<userId>_rce_db"), or "rce_db" before a login. */
    public synchronized RceDbHelper getDbHelper() {
        String userId = stubstore.Store.get().currentUserId();
        String wanted = userId == null ? "" : userId;
        if (dbHelper == null || !wanted.equals(dbUserId)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new RceDbHelper(context, userId == null ? "rce_db" : userId + "_rce_db");
            dbUserId = wanted;
        }
        return dbHelper;
    }

    synchronized void closeDb() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
            dbUserId = null;
        }
    }
}
