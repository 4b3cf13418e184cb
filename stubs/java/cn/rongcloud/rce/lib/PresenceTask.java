// Stand-in for the enterprise library's PresenceTask: subscriptions to other users' login states (kept in the store); changes reach the app as PresenceNotificationMessage on the EventBus.
package cn.rongcloud.rce.lib;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import io.rong.eventbus.EventBus;
import stubstore.Store;

public class PresenceTask {
    private static final PresenceTask INSTANCE = new PresenceTask();
    /** Seconds a subscription lasts before it must be renewed. */
    private static final long DURATION = 300;

    private final Set<String> subscribed = new HashSet<>();

    private PresenceTask() {
    }

    public static PresenceTask getInstance() {
        return INSTANCE;
    }

    public void subscribeLoginStatus(String userId, SimpleResultCallback<PresenceInfo> callback) {
        synchronized (subscribed) {
            subscribed.add(userId);
        }
        PresenceInfo info = new PresenceInfo(DURATION);
        Store store = Store.get();
        synchronized (store) {
            Map<String, String> states = store.loginStates.get(userId);
            Long time = store.loginStateTimes.get(userId);
            if (states != null) {
                for (Map.Entry<String, String> e : states.entrySet()) {
                    info.getDatas().add(new PresenceInfo.DatasEntity(e.getKey(), e.getValue(), time == null ? 0 : time));
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(info);
        }
    }

    public void unsubscribeLoginStatus(String userId) {
        synchronized (subscribed) {
            subscribed.remove(userId);
        }
    }

    /** A user's state changed on a platform: subscribers hear about it. */
    void onLoginStateChanged(String userId, String platform, String state, long time) {
        boolean watched;
        synchronized (subscribed) {
            watched = subscribed.contains(userId);
        }
        if (!watched) {
            return;
        }
        final PresenceNotificationMessage message = new PresenceNotificationMessage();
        message.setTargetId(userId);
        message.setTitle(platform);
        message.setValue(state == null ? "offline" : state);
        message.setUpdateDt(time);
        TaskManager.getInstance().runOnUiThread(() -> EventBus.getDefault().post(message));
    }
}
