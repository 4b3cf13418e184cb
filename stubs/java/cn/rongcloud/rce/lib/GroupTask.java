// Stand-in for the enterprise library's GroupTask: groups of the store (info, members, nicknames, mute state) and the group notices the chat SDK receives.
package cn.rongcloud.rce.lib;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.model.UserType;
import io.rong.eventbus.EventBus;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import stubstore.MessageStore;
import stubstore.Store;

public class GroupTask {
    private static final GroupTask INSTANCE = new GroupTask();
    /** The sender id of the notices the group server sends. */
    static final String SYSTEM_SENDER = "__system__";

    public enum GroupMuteStatus {
        MUTE_OFF(0),
        MUTE_ON(1);

        private final int value;

        GroupMuteStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum GroupMemberMuteStatus {
        NORMAL,
        MUTE_WHITELIST,
        MUTE_BLACKLIST
    }

    public enum GroupStatus {
        NORMAL,
        DISMISS
    }

    /** Posted on the EventBus when a group's mute state changed (open, close, add, remove). */
    public static class GroupMuteEvent {
        private final GroupNotifyMessage groupNotifyMessage;

        public GroupMuteEvent(GroupNotifyMessage groupNotifyMessage) {
            this.groupNotifyMessage = groupNotifyMessage;
        }

        public GroupNotifyMessage getGroupNotifyMessage() {
            return groupNotifyMessage;
        }

        public String getGroupId() {
            return groupNotifyMessage.getGroupId();
        }
    }

    public interface GroupActionObserver {
        void onDismissed(GroupNotifyMessage message);
    }

    private final List<GroupActionObserver> observers = new CopyOnWriteArrayList<>();

    /** Group notices that the chat SDK receives update the observers and the screens (IMTask installs it). */
    private final IMTask.ReceiveMessageRouter noticeRouter = new IMTask.ReceiveMessageRouter() {
        @Override
        public boolean onReceived(Message message, int left) {
            onGroupNotice(message.getContent());
            return false;
        }
    };

    private GroupTask() {
    }

    IMTask.ReceiveMessageRouter getNoticeRouter() {
        return noticeRouter;
    }

    public static GroupTask getInstance() {
        return INSTANCE;
    }

    public void addGroupActionObserver(GroupActionObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeGroupActionObserver(GroupActionObserver observer) {
        observers.remove(observer);
    }

    private void onGroupNotice(MessageContent content) {
        if (content instanceof GroupNotifyMessage) {
            final GroupNotifyMessage notify = (GroupNotifyMessage) content;
            if (notify.getActionType() == null) {
                return;
            }
            switch (notify.getActionType()) {
                case ACTION_DISMISS:
                    TaskManager.getInstance().runOnUiThread(() -> {
                        for (GroupActionObserver observer : observers) {
                            observer.onDismissed(notify);
                        }
                    });
                    break;
                case ACTION_MUTE_OPEN:
                case ACTION_MUTE_CLOSE:
                case ACTION_MUTE_ADD:
                case ACTION_MUTE_REMOVE:
                    postGroupEvent(new GroupMuteEvent(notify));
                    break;
                case ACTION_RENAME:
                case ACTION_NOTICE:
                case ACTION_UPDATE_GROUP_MANAGER:
                    GroupInfo info = getGroupInfoFromDb(notify.getGroupId());
                    if (info != null) {
                        postGroupEvent(new Event.GroupInfoUpdateEvent(info));
                    }
                    break;
                default:
                    break;
            }
        } else if (content instanceof GroupJoinVerifyNotifyMessage) {
            GroupJoinVerifyNotifyMessage verify = (GroupJoinVerifyNotifyMessage) content;
            if (verify.getActionType() == GroupJoinVerifyNotifyMessage.GroupReceiverActionType.CLEAR_UNREAD) {
                // The requests were seen (on this or another device).
                Store store = Store.get();
                String me = store.currentUserId();
                String groupId = verify.getGroupId() != null ? verify.getGroupId()
                        : verify.getLastReceiverInfo() == null ? null : verify.getLastReceiverInfo().getGroupId();
                for (Store.JoinRequest r : store.joinRequests) {
                    if (me != null && me.equals(r.receiverId) && (groupId == null || groupId.equals(r.groupId))) {
                        r.read = true;
                    }
                }
            }
        } else if (content instanceof GroupMemberChangedNotifyMessage) {
            GroupInfo info = getGroupInfoFromDb(((GroupMemberChangedNotifyMessage) content).getGroupId());
            if (info != null) {
                postGroupEvent(new Event.GroupInfoUpdateEvent(info));
            }
        }
    }

    private static void postGroupEvent(final Object event) {
        TaskManager.getInstance().runOnUiThread(() -> EventBus.getDefault().post(event));
    }

    private static Store.Group group(String groupId) {
        return groupId == null ? null : Store.get().group(groupId);
    }

    public GroupInfo getGroupInfoFromDb(String groupId) {
        Store.Group g = group(groupId);
        return g == null ? null : GroupInfo.fromStore(g);
    }

    public void getGroupInfo(String groupId, SimpleResultCallback<GroupInfo> callback) {
        if (callback == null) {
            return;
        }
        Store.Group g = group(groupId);
        if (g == null) {
            callback.onFail(RceErrorCode.GROUP_NOT_FOUND);
        } else {
            callback.onSuccess(GroupInfo.fromStore(g));
        }
    }

    /** The group from the device first (dbCallback), then from the server (callback). */
    public void getGroupInfoFromServer(String groupId, SimpleResultCallback<GroupInfo> dbCallback, Callback<GroupInfo> callback) {
        if (dbCallback != null) {
            getGroupInfo(groupId, dbCallback);
        }
        Store.Group g = group(groupId);
        if (g == null) {
            TaskManager.deliverError(callback, RceErrorCode.GROUP_NOT_FOUND);
        } else {
            TaskManager.deliver(callback, GroupInfo.fromStore(g));
        }
    }

    private static void member(String groupId, String userId, SimpleResultCallback<GroupSingleMemberInfo> callback) {
        if (callback == null) {
            return;
        }
        Store.Group g = group(groupId);
        if (g == null) {
            callback.onFail(RceErrorCode.GROUP_NOT_FOUND);
        } else if (userId == null || !g.memberIds.contains(userId)) {
            callback.onFail(RceErrorCode.GROUP_MEMBER_NOT_FOUND);
        } else {
            GroupSingleMemberInfo.GroupMemberStatus status = g.dismissed
                    ? GroupSingleMemberInfo.GroupMemberStatus.GROUP_DISMISSED
                    : GroupSingleMemberInfo.GroupMemberStatus.MEMBER;
            callback.onSuccess(new GroupSingleMemberInfo(groupId, userId, g.nicknames.get(userId), status));
        }
    }

    /** Fails with GROUP_MEMBER_NOT_FOUND when the user is not in the group, GROUP_NOT_FOUND when there is no group. */
    public void getGroupMemberFromServer(String groupId, String userId, SimpleResultCallback<GroupSingleMemberInfo> callback) {
        member(groupId, userId, callback);
    }

    public void getGroupMemberNickNameFromServer(String groupId, String userId, SimpleResultCallback<GroupSingleMemberInfo> callback) {
        member(groupId, userId, callback);
    }

    public GroupMemberInfo getGroupMemberFromDb(String groupId, String userId) {
        Store.Group g = group(groupId);
        if (g == null || userId == null || !g.memberIds.contains(userId)) {
            return null;
        }
        return GroupMemberInfo.fromStore(g, userId);
    }

    public void isMemberInGroup(String groupId, String userId, BooleanResultCallback callback) {
        if (callback == null) {
            return;
        }
        Store.Group g = group(groupId);
        if (g == null) {
            callback.onFalse(RceErrorCode.GROUP_NOT_FOUND);
        } else if (g.dismissed || userId == null || !g.memberIds.contains(userId)) {
            callback.onFalse(RceErrorCode.GROUP_MEMBER_NOT_FOUND);
        } else {
            callback.onTrue();
        }
    }

    /** The group card of a member for the chat SDK's cache, or null when the member has no nickname. */
    public GroupUserInfo getGroupUserInfo(StaffInfo staffInfo, GroupSingleMemberInfo info) {
        if (staffInfo == null || info == null || TextUtils.isEmpty(info.getNickName())) {
            return null;
        }
        return new GroupUserInfo(info.getGroupId(), staffInfo.getUserId(), info.getNickName());
    }

    /** Keeps the name shown for a member in a group on the device (not a nickname on the server). */
    public void saveGroupMemberNickName2DB(String groupId, String userId, String name) {
        if (groupId != null && userId != null) {
            IMTask.IMKitApi.refreshGroupUserInfoCache(new GroupUserInfo(groupId, userId, name));
        }
    }

    public GroupMuteStatus getGroupMuteStatus(String groupId) {
        Store.Group g = group(groupId);
        return g != null && g.mute ? GroupMuteStatus.MUTE_ON : GroupMuteStatus.MUTE_OFF;
    }

    /** The owner of the group. */
    public String getGroupManagerId(String groupId) {
        Store.Group g = group(groupId);
        return g == null ? null : g.creatorId;
    }

    /** Nickname in the group, else the person's name, else the given fallback. */
    public String getStaffDisplayNameInGroupFromCache(String groupId, String userId, String fallbackName) {
        Store.Group g = group(groupId);
        String nick = g == null || userId == null ? null : g.nicknames.get(userId);
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        Store.User u = userId == null ? null : Store.get().user(userId);
        if (u != null && !TextUtils.isEmpty(u.name)) {
            return u.name;
        }
        return fallbackName;
    }

    /** Persons whose basic info the device has fetched once already. */
    private final java.util.Set<String> fetched = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    /**
     * The display name now (or the id when unknown); the first look-up of a person also fetches
     * the basic info for the callback, later ones find it on the device and call nothing.
     */
    public String getStaffDisplayNameInGroupFromDb(String groupId, String userId, SimpleResultCallback<UserBasicInfo> callback) {
        String name = getStaffDisplayNameInGroupFromCache(groupId, userId, userId);
        Store.User u = userId == null ? null : Store.get().user(userId);
        if (callback != null && fetched.add(String.valueOf(userId))) {
            if (u == null) {
                callback.onFail(RceErrorCode.STAFF_NOT_FOUND);
            } else {
                callback.onSuccess(new UserBasicInfo(u.id, name, u.portraitUrl == null ? "" : u.portraitUrl,
                        UserType.fromName(u.type)));
            }
        }
        return name;
    }

    /** Join requests of the current user's groups that wait for the user's approval and were not seen. */
    public void getJoinReceiverUnreadCount(SimpleResultCallback<Integer> callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        int count = 0;
        for (Store.JoinRequest r : store.joinRequests) {
            if (!r.read && r.receiverId != null && r.receiverId.equals(me)) {
                count++;
            }
        }
        if (callback != null) {
            callback.onSuccess(count);
        }
    }

    /** The current user leaves the group. */
    public void quitGroup(String groupId, SimpleResultCallback<Boolean> callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        Store.Group g = group(groupId);
        if (g == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.GROUP_NOT_FOUND);
            }
            return;
        }
        if (me == null || !g.memberIds.remove(me)) {
            if (callback != null) {
                callback.onFail(RceErrorCode.GROUP_MEMBER_NOT_FOUND);
            }
            return;
        }
        g.managerIds.remove(me);
        g.nicknames.remove(me);
        g.muteWhitelist.remove(me);
        g.muteBlacklist.remove(me);
        if (me.equals(g.creatorId) && !g.memberIds.isEmpty()) {
            // The owner left: the longest-standing member takes over.
            g.creatorId = g.memberIds.get(0);
        }
        // The server tells the group (the leaver included) with a member-change notice.
        // Its receipt also updates the open screens (GroupInfoUpdateEvent).
        notifyMemberChange(g, me, GroupMemberChangedNotifyMessage.GroupActionType.ACTION_QUIT);
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** The current user joins the group (e.g. from its QR code); true also when already a member. */
    public void joinGroup(String groupId, SimpleResultCallback<Boolean> callback) {
        Store store = Store.get();
        String me = store.currentUserId();
        Store.Group g = group(groupId);
        if (g == null || g.dismissed) {
            if (callback != null) {
                callback.onFail(RceErrorCode.GROUP_NOT_FOUND);
            }
            return;
        }
        if (me == null) {
            if (callback != null) {
                callback.onFail(RceErrorCode.USER_NO_LOGIN);
            }
            return;
        }
        if (!g.memberIds.contains(me)) {
            g.memberIds.add(me);
            notifyMemberChange(g, me, GroupMemberChangedNotifyMessage.GroupActionType.ACTION_JOIN);
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** The notice the group server sends into the group when the user joined or left. */
    private static void notifyMemberChange(Store.Group g, String userId, GroupMemberChangedNotifyMessage.GroupActionType action) {
        Store.User user = Store.get().user(userId);
        String name = user == null ? userId : user.name;
        GroupMemberChangedNotifyMessage notice = new GroupMemberChangedNotifyMessage();
        notice.setActionType(action);
        notice.setOperatorId(userId);
        notice.setOperatorName(name);
        notice.setGroupId(g.id);
        notice.setGroupName(g.name);
        notice.setGroupType(GroupInfo.GroupType.fromName(g.type));
        notice.setTargetUserIds(java.util.Collections.singletonList(userId));
        notice.setTargetUserNames(java.util.Collections.singletonList(name));
        MessageStore.deliver(Conversation.ConversationType.GROUP, g.id, SYSTEM_SENDER, notice);
    }
}
