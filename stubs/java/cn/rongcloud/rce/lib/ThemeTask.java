// Stand-in for the enterprise library's ThemeTask: the app versions the server knows (from the store).
package cn.rongcloud.rce.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import stubstore.Store;

public class ThemeTask {
    private static final ThemeTask INSTANCE = new ThemeTask();

    private ThemeTask() {
    }

    public static ThemeTask getInstance() {
        return INSTANCE;
    }

    private static List<Store.AppVersion> newestFirst() {
        List<Store.AppVersion> list = new ArrayList<>(Store.get().appVersions);
        Collections.sort(list, new Comparator<Store.AppVersion>() {
            @Override
            public int compare(Store.AppVersion a, Store.AppVersion b) {
                return Integer.compare(b.versionCode, a.versionCode);
            }
        });
        return list;
    }

    /**
     * The newest version above the given version code. When there is none, the callback gets
     * onFail(NO_NEW_VERSION).
     */
    public void getAppVersion(int versionCode, SimpleResultCallback<AppVersionInfo> callback) {
        List<Store.AppVersion> list = newestFirst();
        if (callback == null) {
            return;
        }
        if (list.isEmpty() || list.get(0).versionCode <= versionCode) {
            callback.onFail(RceErrorCode.NO_NEW_VERSION);
            return;
        }
        Store.AppVersion v = list.get(0);
        int force = v.forceUpgrade;
        // A forced release also forces every client older than it, even past optional releases.
        for (Store.AppVersion older : list) {
            if (older.versionCode > versionCode && older.forceUpgrade != 0) {
                force = older.forceUpgrade;
            }
        }
        callback.onSuccess(new AppVersionInfo(v.versionCode, v.versionName, v.downloadUrl, v.releaseNote, force));
    }

    /** Every released Android version, newest first. */
    public void getHistoryVersionList(SimpleResultCallback<HistoryVersionInfo> callback) {
        HistoryVersionInfo info = new HistoryVersionInfo();
        for (Store.AppVersion v : newestFirst()) {
            info.getAndroid().add(new HistoryVersionInfo.AndroidBean(v.versionName, v.createDt, v.releaseNote));
        }
        if (callback != null) {
            callback.onSuccess(info);
        }
    }
}
