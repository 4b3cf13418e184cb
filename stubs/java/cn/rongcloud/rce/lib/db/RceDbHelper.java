// Stand-in for the enterprise library's database helper: the per-user database the library keeps on the device.
package cn.rongcloud.rce.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.rongcloud.rce.lib.db.adapter.SQLiteDatabase;

public class RceDbHelper {
    private static final int VERSION = 1;
    private final SQLiteOpenHelper helper;

    public RceDbHelper(Context context, String name) {
        helper = new SQLiteOpenHelper(context, name, null, VERSION) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS t_search_record ("
                        + "key_word TEXT PRIMARY KEY, search_time INTEGER)");
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public void close() {
        helper.close();
    }
}
