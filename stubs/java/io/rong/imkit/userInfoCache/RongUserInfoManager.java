// Stand-in for the chat SDK's RongUserInfoManager: cache of user and group-member names, filled from the store.
package io.rong.imkit.userInfoCache;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.imkit.model.GroupUserInfo;
import stubstore.Store;

public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, GroupUserInfo> groupUsers = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public synchronized void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) {
            users.put(info.getUserId(), info);
        }
    }

    /** Cached info, else the person (or public service) in the store. */
    public synchronized UserInfo getUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        UserInfo info = users.get(userId);
        if (info != null) {
            return info;
        }
        // Unlike the SDK, which on a cache miss asks the app's UserInfoProvider in the background
        // and returns null until that answer arrives, this stub fills the miss synchronously from
        // the local store and returns it at once.
        info = fromStore(userId);
        if (info != null) {
            users.put(userId, info);
        }
        return info;
    }

    private UserInfo fromStore(String userId) {
        Store.User u = Store.get().user(userId);
        if (u != null) {
            String name = !TextUtils.isEmpty(u.alias) ? u.alias : u.name;
            return new UserInfo(userId, name, TextUtils.isEmpty(u.portraitUrl) ? null : Uri.parse(u.portraitUrl));
        }
        Store.PublicService p = Store.get().publicService(userId);
        if (p != null) {
            return new UserInfo(userId, p.name, TextUtils.isEmpty(p.portraitUrl) ? null : Uri.parse(p.portraitUrl));
        }
        return null;
    }

    public synchronized void setGroupUserInfo(GroupUserInfo info) {
        if (info != null) {
            groupUsers.put(info.getGroupId() + "/" + info.getUserId(), info);
        }
    }

    public synchronized GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        if (groupId == null || userId == null) {
            return null;
        }
        GroupUserInfo info = groupUsers.get(groupId + "/" + userId);
        // Unlike the SDK, which gets an uncached member's group nickname from the app's
        // GroupUserInfoProvider, this stub builds it synchronously from the stored group and does
        // not cache the result.
        Store.Group g = info == null ? Store.get().group(groupId) : null;
        if (g != null && g.memberIds.contains(userId)) {
            // A member not cached: the group nickname, else the person's name
            String nick = g.nicknames.get(userId);
            UserInfo u = TextUtils.isEmpty(nick) ? getUserInfo(userId) : null;
            info = new GroupUserInfo(groupId, userId, u != null ? u.getName() : nick);
        }
        return info;
    }

    /** Title of a conversation: the person's, group's or public service's name. */
    public String getConversationTitle(Conversation.ConversationType type, String targetId) {
        if (type == null || targetId == null) {
            return null;
        }
        switch (type) {
            case GROUP: {
                Store.Group g = Store.get().group(targetId);
                return g != null ? g.name : null;
            }
            case PUBLIC_SERVICE:
            case APP_PUBLIC_SERVICE: {
                Store.PublicService p = Store.get().publicService(targetId);
                return p != null ? p.name : null;
            }
            default: {
                UserInfo u = getUserInfo(targetId);
                return u != null ? u.getName() : null;
            }
        }
    }

    public Uri getConversationPortrait(Conversation.ConversationType type, String targetId) {
        if (type == null || targetId == null) {
            return null;
        }
        String url = null;
        switch (type) {
            case GROUP: {
                Store.Group g = Store.get().group(targetId);
                url = g != null ? g.portraitUrl : null;
                break;
            }
            case PUBLIC_SERVICE:
            case APP_PUBLIC_SERVICE: {
                Store.PublicService p = Store.get().publicService(targetId);
                url = p != null ? p.portraitUrl : null;
                break;
            }
            default: {
                UserInfo u = getUserInfo(targetId);
                return u != null ? u.getPortraitUri() : null;
            }
        }
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
