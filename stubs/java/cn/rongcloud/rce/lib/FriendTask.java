// Stand-in for the enterprise library's FriendTask: friendships of the current user, kept in the store.
package cn.rongcloud.rce.lib;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import io.rong.eventbus.EventBus;
import stubstore.Store;

public class FriendTask {
    private static final FriendTask INSTANCE = new FriendTask();

    private FriendTask() {
    }

    public static FriendTask getInstance() {
        return INSTANCE;
    }

    private static FriendStatus status(String userId) {
        Store store = Store.get();
        String me = store.currentUserId();
        Store.Friend f = me == null || userId == null ? null : store.friend(me, userId);
        if (f == null) {
            return FriendStatus.NONE;
        }
        return "ACCEPTED".equals(f.status) ? FriendStatus.ACCEPTED : FriendStatus.INVITED;
    }

    public boolean isFriend(String userId) {
        return status(userId) == FriendStatus.ACCEPTED;
    }

    public void isFriend(String userId, SimpleResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onSuccess(isFriend(userId));
        }
    }

    /** The current user's accepted friends. */
    public void getAllFriends(SimpleResultCallback<List<FriendInfo>> callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        List<FriendInfo> list = new ArrayList<>();
        if (me != null) {
            for (Store.Friend f : store.friends) {
                if (!"ACCEPTED".equals(f.status) || !(me.equals(f.userId) || me.equals(f.friendId))) {
                    continue;
                }
                Store.User u = store.user(me.equals(f.userId) ? f.friendId : f.userId);
                if (u != null && !u.deleted) {
                    list.add(new FriendInfo(u.id, u.name, u.mobile, FriendStatus.ACCEPTED));
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    public void getFriendRelationShip(String userId, SimpleResultCallback<FriendRelationship> callback) {
        if (callback != null) {
            callback.onSuccess(new FriendRelationship(userId, status(userId)));
        }
    }

    /** Sends a friend request (the store keeps it as INVITED); true when sent or already friends. */
    public void addFriend(String userId, String message, SimpleResultCallback<Boolean> callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        final Store.User u = userId == null ? null : store.user(userId);
        if (me == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.USER_NO_LOGIN);
            }
            return;
        }
        if (u == null || me.equals(userId)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.USER_NOT_FOUND);
            }
            return;
        }
        Store.Friend f = store.friend(me, userId);
        if (f == null) {
            f = new Store.Friend();
            f.userId = me;
            f.friendId = userId;
            f.status = "INVITED";
            store.friends.add(f);
        }
        final FriendStatus status = "ACCEPTED".equals(f.status) ? FriendStatus.ACCEPTED : FriendStatus.INVITED;
        TaskManager.getInstance().runOnUiThread(() -> EventBus.getDefault().post(new Event.FriendInfoEvent(new FriendInfo(u.id, u.name, u.mobile, status))));
        if (callback != null) {
            callback.onSuccess(true);
        }
    }
}
