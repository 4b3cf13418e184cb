// Stand-in for the enterprise library's IMTask: the library's bridge to the chat SDK stand-ins (RongIM, RongIMClient): connection, receive/send routers, and the IMKitApi/IMLibApi pass-throughs.
package cn.rongcloud.rce.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.message.PublicServiceInfoUpdateMessage;
import cn.rongcloud.rce.lib.message.UserTypeChangedMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import stubstore.Store;

public class IMTask extends ITask {
    private static final String TAG = "IMTask";
    private static final IMTask INSTANCE = new IMTask();

    /** Sees each received message; true means it was handled (the later routers still see it). */
    public interface ReceiveMessageRouter {
        boolean onReceived(Message message, int left);
    }

    /** Sees each outgoing message before it is sent (may change it) and after. */
    public interface SendMessageRouter {
        Message onSend(Message message);

        boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode);
    }

    public interface ConnectStateObserver {
        void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status);
    }

    private final List<ReceiveMessageRouter> receiveRouters = new CopyOnWriteArrayList<>();
    private final List<SendMessageRouter> sendRouters = new CopyOnWriteArrayList<>();
    private final List<ConnectStateObserver> connectStateObservers = new CopyOnWriteArrayList<>();

    private IMTask() {
    }

    public static IMTask getInstance() {
        return INSTANCE;
    }

    @Override
    protected void onInit(Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        RongIM.init(context);
        // The library's own status type; the app registers the others.
        RongIM.registerMessageType(PresenceNotificationMessage.class);
        // A new start (a new application) drops the routers of the old one; the tasks add theirs again.
        receiveRouters.clear();
        sendRouters.clear();
        // The group notices need the group task listening from the start.
        addReceiveMessageRouter(GroupTask.getInstance().getNoticeRouter());
        addReceiveMessageRouter(new ReceiveMessageRouter() {
            @Override
            public boolean onReceived(Message message, int left) {
                return onLibraryMessage(message);
            }
        });
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                boolean handled = false;
                for (ReceiveMessageRouter router : receiveRouters) {
                    handled |= router.onReceived(message, left);
                }
                return handled;
            }
        });
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                Message out = message;
                for (SendMessageRouter router : sendRouters) {
                    if (out == null) {
                        break;
                    }
                    out = router.onSend(out);
                }
                return out;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
                if (errorCode == RongIM.SentMessageErrorCode.FORBIDDEN_IN_GROUP) {
                    // The group is muted for this user: the chat screen covers the input.
                    post(new Event.GroupChatForbiddenWords(message.getTargetId()));
                }
                boolean handled = false;
                for (SendMessageRouter router : sendRouters) {
                    handled |= router.onSent(message, errorCode);
                }
                return handled;
            }
        });
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(final ConnectionStatus status) {
                RceLog.d(TAG, "connection status " + status);
                TaskManager.getInstance().runOnUiThread(() -> {
                    for (ConnectStateObserver observer : connectStateObservers) {
                        observer.onChanged(status);
                    }
                });
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    AuthTask.getInstance().onKickedOffline();
                }
            }
        });
    }

    /** The silent commands and status messages the library itself handles. */
    private boolean onLibraryMessage(Message message) {
        MessageContent content = message.getContent();
        if (content instanceof PresenceNotificationMessage) {
            post(content);
            return true;
        }
        if (content instanceof PublicServiceInfoUpdateMessage) {
            String id = ((PublicServiceInfoUpdateMessage) content).getPublicServiceId();
            if (id == null) {
                id = message.getTargetId();
            }
            post(new Event.PublicServiceDisabledEvent(id, Store.get().publicService(id) != null));
            return true;
        }
        if (content instanceof UserTypeChangedMessage) {
            String userId = ((UserTypeChangedMessage) content).getUserId();
            Store.User user = userId == null ? null : Store.get().user(userId);
            if (user != null && userId.equals(CacheTask.getInstance().getUserId())) {
                UserTask.getInstance().updateCurrentUserInfo(StaffInfo.fromStore(user));
            }
            return true;
        }
        if (content instanceof GroupCommandMessage) {
            GroupInfo info = GroupTask.getInstance().getGroupInfoFromDb(((GroupCommandMessage) content).getGroupId());
            if (info != null) {
                post(new Event.GroupInfoUpdateEvent(info));
            }
            return true;
        }
        return false;
    }

    private static void post(final Object event) {
        TaskManager.getInstance().runOnUiThread(() -> EventBus.getDefault().post(event));
    }

    public void addReceiveMessageRouter(ReceiveMessageRouter router) {
        if (!receiveRouters.contains(router)) {
            receiveRouters.add(router);
        }
    }

    public void addSendMessageRouter(SendMessageRouter router) {
        if (!sendRouters.contains(router)) {
            sendRouters.add(router);
        }
    }

    public void addConnectStateObserver(ConnectStateObserver observer) {
        if (!connectStateObservers.contains(observer)) {
            connectStateObservers.add(observer);
        }
    }

    public void removeConnectStateObserver(ConnectStateObserver observer) {
        connectStateObservers.remove(observer);
    }

    /** Connects the chat SDK as the given user (the stand-in's token is the user id). */
    void connect(String userId, RongIMClient.ConnectCallback callback) {
        TaskManager.getInstance().getContext();
        RongIMClient.connect(userId, callback);
    }

    void disconnect() {
        RongIMClient.getInstance().logout();
    }

    /** Deletes every encrypted conversation of the current user (done at logout). */
    public void removeAllEncryptedConversaion(final HttpClientHelper.Callback<GsonBaseInfo> callback) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<Conversation> list = conversations == null ? new ArrayList<Conversation>() : conversations;
                for (Conversation c : list) {
                    RongIM.getInstance().removeConversation(c.getConversationType(), c.getTargetId(), null);
                }
                report(callback, null);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                report(callback, RceErrorCode.RONG_SERVER_FAILURE);
            }
        }, Conversation.ConversationType.ENCRYPTED);
    }

    private static void report(final HttpClientHelper.Callback<GsonBaseInfo> callback, final RceErrorCode error) {
        if (callback == null) {
            return;
        }
        TaskManager.getInstance().runOnUiThread(() -> {
            if (error == null) {
                callback.onSuccess(new GsonBaseInfo(10000, "success"));
            } else {
                callback.onFail(error);
            }
        });
    }

    /** The UI layer of the chat SDK (RongIM). */
    public static class IMKitApi {

        public static void registerMessageType(Class<? extends MessageContent> type) {
            RongIM.registerMessageType(type);
        }

        public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
            RongIM.registerMessageTemplate(provider);
        }

        public static void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
            RongIM.registerConversationTemplate(provider);
        }

        public static void setConversationClickListener(RongIM.ConversationClickListener listener) {
            RongIM.setConversationClickListener(listener);
        }

        public static void setMessageInterceptor(RongIM.MessageInterceptor interceptor) {
            RongIM.getInstance().setMessageInterceptor(interceptor);
        }

        public static void refreshUserInfoCache(UserInfo userInfo) {
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }

        public static void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
            RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
        }

        public static String getCurrentUserId() {
            return RongIM.getInstance().getCurrentUserId();
        }

        public static RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
            return RongIM.getInstance().getCurrentConnectionStatus();
        }

        public static void removeConversation(Conversation.ConversationType type, String targetId,
                                              RongIMClient.ResultCallback<Boolean> callback) {
            RongIM.getInstance().removeConversation(type, targetId, callback);
        }

        public static void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                                RongIMClient.ResultCallback<Boolean> callback) {
            RongIM.getInstance().setConversationToTop(type, targetId, top, callback);
        }

        public static void syncConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                              Conversation.ConversationNotificationStatus status,
                                                              RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
            RongIM.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
        }

        public static void startGroupChat(Context context, String groupId, String title) {
            RongIM.getInstance().startGroupChat(context, groupId, title);
        }
    }

    /** The data layer of the chat SDK (RongIMClient). */
    public static class IMLibApi {

        public static String getCurrentUserId() {
            return RongIMClient.getInstance().getCurrentUserId();
        }

        public static void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
            RongIM.getInstance().deleteMessages(messageIds, callback);
        }

        public static void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                              int count, RongIMClient.ResultCallback<List<Message>> callback) {
            RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
        }
    }
}
