// Stand-in for the enterprise library's DevicesManagerTask: the multi-device settings of the current user (kept in the store).
package cn.rongcloud.rce.lib;

import java.util.Map;

import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import stubstore.Store;

public class DevicesManagerTask {
    private static final DevicesManagerTask INSTANCE = new DevicesManagerTask();

    /** Whether this phone notifies while the user is also online on a computer. */
    public static boolean isNotification = true;

    private DevicesManagerTask() {
    }

    public static DevicesManagerTask getInstance() {
        return INSTANCE;
    }

    public void getDevicesManagerStatus(SimpleResultCallback<DevicesManagerStatusInfo> callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        DevicesManagerStatusInfo info = new DevicesManagerStatusInfo("multiclient");
        Map<String, String> settings = me == null ? null : store.deviceSettings.get(me);
        String notify = settings == null || settings.get("mobile_notify") == null ? "true" : settings.get("mobile_notify");
        info.getData().add(new DevicesManagerStatusInfo.DataBean("mobile_notify", notify));
        if (callback != null) {
            callback.onSuccess(info);
        }
    }
}
