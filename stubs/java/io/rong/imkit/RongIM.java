// Stand-in for the chat SDK's RongIM: entry of the UI layer; registries, listeners, and calls handed on to RongIMClient.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.DestructionTaskManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

public class RongIM {
    private static final RongIM sInstance = new RongIM();
    private static boolean sInitialized;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessageInterceptor messageInterceptor;
    private RongIMClient.OnReceiveMessageListener onReceiveMessageListener;
    private OnSendMessageListener sendMessageListener;
    private final List<UnReadObserverEntry> unreadObservers = new CopyOnWriteArrayList<>();

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        init(context, null);
    }

    /** Sets up the UI layer once: context, default extension module and the receive path from the data layer. */
    public static synchronized void init(Context context, String appKey) {
        RongContext.init(context);
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        RongIMClient.init(context);
        RongExtensionManager.getInstance().init(appKey);
        RongIMClient.getInstance().addInternalReceiveListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                return sInstance.dispatchReceived(message, left);
            }
        });
        RongIMClient.getInstance().addInternalRecallListener(new RongIMClient.OnRecallMessageListener() {
            @Override
            public boolean onMessageRecalled(final Message message, final RecallNotificationMessage notification) {
                sInstance.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        RongContext.getInstance().getEventBus().post(new Event.RemoteMessageRecallEvent(
                                message.getMessageId(), message.getConversationType(), message.getTargetId(), notification));
                        sInstance.notifyUnreadChanged();
                    }
                });
                return false;
            }
        });
    }

    private static void ensureInit() {
        if (!sInitialized && RongContext.getInstance() != null) {
            init(RongContext.getInstance());
        }
    }

    void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** The receive path: interceptor first (true hides the message), then listeners, modules and screens. */
    boolean dispatchReceived(final Message message, final int left) {
        if (messageInterceptor != null && messageInterceptor.intercept(message)) {
            return true;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (onReceiveMessageListener != null) {
                    onReceiveMessageListener.onReceived(message, left);
                }
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                    module.onReceivedMessage(message);
                }
                RongContext.getInstance().getEventBus().post(new Event.OnReceiveMessageEvent(message, left));
                RongContext.getInstance().getEventBus().post(message);
                notifyUnreadChanged();
            }
        });
        return false;
    }

    // ---- registries -------------------------------------------------------------------------

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        RongContext.getInstance().setConversationClickListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().setConversationBehaviorListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().setConversationListBehaviorListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfoProvider(provider, isCacheGroupUserInfo);
    }

    /** The app-level listener: told of each received message after the interceptor let it through. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sInstance.onReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    /** Connects the data layer (the stand-in's token is the user id) and sets the UI layer up if needed. */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        ensureInit();
        RongIMClient client = RongIMClient.connect(token, callback);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onConnect(token);
        }
        return client;
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDisconnect();
        }
        RongIMClient.getInstance().logout();
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        messageInterceptor = interceptor;
    }

    public MessageInterceptor getMessageInterceptor() {
        return messageInterceptor;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    // ---- starting screens ---------------------------------------------------------------------

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException("context, type and targetId are required");
        }
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    // ---- user info cache ----------------------------------------------------------------------

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        RongContext.getInstance().getEventBus().post(userInfo);
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfo(groupUserInfo);
        RongContext.getInstance().getEventBus().post(groupUserInfo);
    }

    // ---- data calls handed on to the data layer -----------------------------------------------

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public long getDeltaTime() {
        return RongIMClient.getInstance().getDeltaTime();
    }

    private Message beforeSend(Message message) {
        if (sendMessageListener != null) {
            Message m = sendMessageListener.onSend(message);
            if (m == null) {
                return null;
            }
            message = m;
        }
        return message;
    }

    private void afterSend(Message message, SentMessageErrorCode code) {
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, code);
        }
    }

    private void postMessageChanged(final Message message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RongContext.getInstance().getEventBus().post(message);
            }
        });
    }

    public void sendMessage(Message message, String pushContent, final String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        ensureInit();
        final Message toSend = beforeSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                postMessageChanged(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                postMessageChanged(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                postMessageChanged(m);
                afterSend(m, SentMessageErrorCode.UNKNOWN);
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        ensureInit();
        final Message toSend = beforeSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMediaMessage(toSend, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(Message m, int progress) {
                if (callback != null) {
                    callback.onProgress(m, progress);
                }
            }

            @Override
            public void onCanceled(Message m) {
                postMessageChanged(m);
                if (callback != null) {
                    callback.onCanceled(m);
                }
            }

            @Override
            public void onAttached(Message m) {
                postMessageChanged(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                postMessageChanged(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                postMessageChanged(m);
                afterSend(m, SentMessageErrorCode.UNKNOWN);
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    public void recallMessage(final Message message, String pushContent) {
        RongIMClient.getInstance().recallMessage(message, pushContent, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(final RecallNotificationMessage n) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        RongContext.getInstance().getEventBus().post(new Event.MessageRecallEvent(message.getMessageId(), n, true));
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        RongContext.getInstance().getEventBus().post(new Event.MessageRecallEvent(message.getMessageId(), null, false));
                    }
                });
            }
        });
    }

    public void deleteMessages(final int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent(messageIds));
                        notifyUnreadChanged();
                    }
                });
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId,
                              final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        RongContext.getInstance().getEventBus().post(new Event.MessagesClearEvent(type, targetId));
                        notifyUnreadChanged();
                    }
                });
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void removeConversation(final Conversation.ConversationType type, final String targetId,
                                   final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        RongContext.getInstance().getEventBus().post(new Event.ConversationRemoveEvent(type, targetId));
                        notifyUnreadChanged();
                    }
                });
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(callback, types);
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId,
                                          final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                postConversationChanged(type, targetId);
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void setConversationToTop(final Conversation.ConversationType type, final String targetId, boolean isTop,
                                     final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                postConversationChanged(type, targetId);
                if (callback != null) {
                    callback.onSuccess(ok);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void setConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus s) {
                        postConversationChanged(type, targetId);
                        if (callback != null) {
                            callback.onSuccess(s);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    private void postConversationChanged(final Conversation.ConversationType type, final String targetId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RongContext.getInstance().getEventBus().post(new Event.ConversationChangedEvent(type, targetId));
                notifyUnreadChanged();
            }
        });
    }

    public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
        RongIMClient.getInstance().downloadMediaMessage(message, callback);
    }

    public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().cancelDownloadMediaMessage(message, callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime,
                                      final RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message m) {
                        postMessageChanged(m);
                        if (callback != null) {
                            callback.onSuccess(m);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      final RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, sentTime,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message m) {
                        postMessageChanged(m);
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                notifyUnreadChanged();
                            }
                        });
                        if (callback != null) {
                            callback.onSuccess(m);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    // ---- burn after reading -------------------------------------------------------------------

    /**
     * Counts down the message's destruct time (the data layer's task list); at zero the message is
     * gone, the listener told and the screens get a ReceiveDestructionMessageEvent.
     */
    public void createDestructionTask(final Message message, final DestructionTaskManager.OnOverTimeChangeListener listener,
                                      String tag) {
        if (message == null || message.getContent() == null) {
            return;
        }
        DestructionTaskManager.getInstance().addTask(message, new DestructionTaskManager.OnOverTimeChangeListener() {
            @Override
            public void onOverTimeChanged(int messageId, long leftTime) {
                if (listener != null) {
                    listener.onOverTimeChanged(messageId, leftTime);
                }
            }

            @Override
            public void onMessageDestruct(final int messageId) {
                if (listener != null) {
                    listener.onMessageDestruct(messageId);
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent(messageId));
                        RongContext.getInstance().getEventBus().post(new Event.ReceiveDestructionMessageEvent(message));
                        notifyUnreadChanged();
                    }
                });
            }
        }, tag);
    }

    // ---- encrypted sessions (kept by the data layer) ------------------------------------------

    /** 0 none, 1 waiting, 2 asked, 3 established, 4 ended here, 5 ended/refused there. */
    public int getEncryptedSessionStatus(Context context, String targetId) {
        return RongIMClient.getInstance().getEncryptedSessionStatus(targetId);
    }

    public String startEncryptedSession(Context context, String targetId, RongIMClient.ResultCallback<String> callback) {
        RongIMClient.getInstance().startEncryptedSession(targetId);
        if (callback != null) {
            callback.onSuccess(targetId);
        }
        return targetId;
    }

    public void quitEncryptedSession(String targetId) {
        RongIMClient.getInstance().quitEncryptedSession(targetId);
    }

    public void registerEncSessionListener(RongIMClient.EncryptedSessionConnectionListener listener) {
        RongIMClient.registerEncSessionListener(listener);
    }

    public void unRegisterEncSessionListener(RongIMClient.EncryptedSessionConnectionListener listener) {
        RongIMClient.unRegisterEncSessionListener(listener);
    }

    // ---- unread count observers ---------------------------------------------------------------

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        if (observer == null) {
            return;
        }
        unreadObservers.add(new UnReadObserverEntry(observer, types));
        notifyUnread(unreadObservers.get(unreadObservers.size() - 1));
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        Iterator<UnReadObserverEntry> it = unreadObservers.iterator();
        List<UnReadObserverEntry> gone = new ArrayList<>();
        while (it.hasNext()) {
            UnReadObserverEntry e = it.next();
            if (e.observer == observer) {
                gone.add(e);
            }
        }
        unreadObservers.removeAll(gone);
    }

    void notifyUnreadChanged() {
        for (UnReadObserverEntry e : unreadObservers) {
            notifyUnread(e);
        }
    }

    private void notifyUnread(final UnReadObserverEntry e) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int count = 0;
                if (conversations != null) {
                    for (Conversation c : conversations) {
                        if (c.getNotificationStatus() != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            count += c.getUnreadMessageCount();
                        }
                    }
                }
                final int total = count;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        e.observer.onCountChanged(total);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, e.types);
    }

    private static class UnReadObserverEntry {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;

        UnReadObserverEntry(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types;
        }
    }

    // ---- nested types -------------------------------------------------------------------------

    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }

    public interface MessageInterceptor {
        /** true: the message is hidden from listeners and screens. */
        boolean intercept(Message message);
    }

    public interface OnSendMessageListener {
        /** Return the message to send (may be changed), or null to drop it. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        UNKNOWN(-1), NOT_IN_DISCUSSION(21406), NOT_IN_GROUP(22406), FORBIDDEN_IN_GROUP(22408),
        NOT_IN_CHATROOM(23406), REJECTED_BY_BLACKLIST(405), NOT_FOLLOWED(29106);

        private final int code;

        SentMessageErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        public static SentMessageErrorCode setValue(int code) {
            for (SentMessageErrorCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, io.rong.imkit.model.UIConversation conversation);

        boolean onConversationClick(Context context, View view, io.rong.imkit.model.UIConversation conversation);
    }
}
