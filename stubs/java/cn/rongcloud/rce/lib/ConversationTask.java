// Stand-in for the enterprise library's ConversationTask: the user's server-side conversation settings (top, mute), kept in the store and applied to the chat SDK.
package cn.rongcloud.rce.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.model.ConversationInfo;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import stubstore.Store;

public class ConversationTask {
    private static final ConversationTask INSTANCE = new ConversationTask();

    public interface ConversationStateChangedObserver {
        void onChanged(List<ConversationInfo> conversationInfos);
    }

    private final List<ConversationStateChangedObserver> observers = new CopyOnWriteArrayList<>();

    private ConversationTask() {
    }

    public static ConversationTask getInstance() {
        return INSTANCE;
    }

    public void addConversationStateChangedObserver(ConversationStateChangedObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeConversationStateChangedObserver(ConversationStateChangedObserver observer) {
        observers.remove(observer);
    }

    private static ArrayList<ConversationInfo> list() {
        Store store = Store.get();
        String me = store.currentUserId();
        ArrayList<ConversationInfo> result = new ArrayList<>();
        for (Store.ConversationSetting c : store.conversationSettings) {
            if (c.userId.equals(me)) {
                result.add(new ConversationInfo(c.type, c.targetId, c.top, c.mute));
            }
        }
        return result;
    }

    public void getConversationInfoListFromDb(SimpleResultCallback<ArrayList<ConversationInfo>> callback) {
        if (callback != null) {
            callback.onSuccess(list());
        }
    }

    public void isTop(String targetId, Conversation.ConversationType type, SimpleResultCallback<Boolean> callback) {
        Store store = Store.get();
        Store.ConversationSetting c = store.currentUserId() == null || type == null ? null
                : store.conversationSetting(store.currentUserId(), type.getValue(), targetId);
        if (callback != null) {
            callback.onSuccess(c != null && c.top);
        }
    }

    private static Store.ConversationSetting setting(Conversation.ConversationType type, String targetId) {
        Store store = Store.get();
        String me = store.currentUserId();
        if (me == null || type == null || targetId == null) {
            return null;
        }
        Store.ConversationSetting c = store.conversationSetting(me, type.getValue(), targetId);
        if (c == null) {
            c = new Store.ConversationSetting();
            c.userId = me;
            c.type = type.getValue();
            c.targetId = targetId;
            store.conversationSettings.add(c);
        }
        return c;
    }

    private void changed() {
        final ArrayList<ConversationInfo> infos = list();
        TaskManager.getInstance().runOnUiThread(() -> {
            for (ConversationStateChangedObserver observer : observers) {
                observer.onChanged(infos);
            }
        });
    }

    public void setConversationTop(Conversation.ConversationType type, String targetId, boolean top,
                                   SimpleResultCallback<Boolean> callback) {
        Store.ConversationSetting c = setting(type, targetId);
        if (c == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.USER_NO_LOGIN);
            }
            return;
        }
        c.top = top;
        RongIM.getInstance().setConversationToTop(type, targetId, top, null);
        changed();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void setConversationMute(Conversation.ConversationType type, String targetId, boolean mute,
                                    SimpleResultCallback<Boolean> callback) {
        Store.ConversationSetting c = setting(type, targetId);
        if (c == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.USER_NO_LOGIN);
            }
            return;
        }
        c.mute = mute;
        RongIM.getInstance().setConversationNotificationStatus(type, targetId, mute
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY, null);
        changed();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }
}
