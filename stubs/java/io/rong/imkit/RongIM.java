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

import java.util.List;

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

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        // A null app key is passed on here, whereas the SDK's init(Context) reads the app key from
        // the manifest's RONG_CLOUD_APP_KEY meta-data.
        init(context, null);
    }

    /** Sets up the UI layer once: context, default extension module and the receive path from the data layer. */
    public static synchronized void init(Context context, String appKey) {
        RongContext.init(context);
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        // The app key reaches only the extension manager in this stub; the SDK also hands it to
        // the data layer's init.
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
                sInstance.post(new Event.RemoteMessageRecallEvent(
                        message.getMessageId(), message.getConversationType(), message.getTargetId(), notification));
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

    /** The app-level listener: told of each received message after the interceptor let it through. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sInstance.onReceiveMessageListener = listener;
    }

    public void setMessageInterceptor(MessageInterceptor interceptor) {
        messageInterceptor = interceptor;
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

    private void post(final Object event) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                RongContext.getInstance().getEventBus().post(event);
            }
        });
    }

    /** Hands the result on; on success the event (or, when null, the resulting message) is posted first. */
    private <T> RongIMClient.ResultCallback<T> relay(final RongIMClient.ResultCallback<T> callback, final Object event) {
        return new RongIMClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                post(event != null ? event : t);
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        ensureInit();
        Message toSend = beforeSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                post(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                post(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                post(m);
                afterSend(m, SentMessageErrorCode.of(errorCode));
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        ensureInit();
        Message toSend = beforeSend(message);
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
                post(m);
                if (callback != null) {
                    callback.onCanceled(m);
                }
            }

            @Override
            public void onAttached(Message m) {
                post(m);
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                post(m);
                afterSend(m, null);
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                post(m);
                afterSend(m, SentMessageErrorCode.of(errorCode));
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    public void recallMessage(final Message message, String pushContent) {
        RongIMClient.getInstance().recallMessage(message, pushContent, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage n) {
                post(new Event.MessageRecallEvent(message.getMessageId(), n, true));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                post(new Event.MessageRecallEvent(message.getMessageId(), null, false));
            }
        });
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, relay(callback, new Event.MessageDeleteEvent(messageIds)));
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId, relay(callback, new Event.MessagesClearEvent(type, targetId)));
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId,
                relay(callback, new Event.ConversationRemoveEvent(type, targetId)));
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(callback, types);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId,
                relay(callback, new Event.ConversationChangedEvent(type, targetId)));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop,
                relay(callback, new Event.ConversationChangedEvent(type, targetId)));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status,
                relay(callback, new Event.ConversationChangedEvent(type, targetId)));
    }

    public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
        RongIMClient.getInstance().downloadMediaMessage(message, callback);
    }

    public void cancelDownloadMediaMessage(Message message, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().cancelDownloadMediaMessage(message, callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime, relay(callback, null));
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, sentTime,
                relay(callback, null));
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
                post(new Event.MessageDeleteEvent(messageId));
                post(new Event.ReceiveDestructionMessageEvent(message));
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

    public void registerEncSessionListener(RongIMClient.EncryptedSessionConnectionListener listener) {
        RongIMClient.registerEncSessionListener(listener);
    }

    public void unRegisterEncSessionListener(RongIMClient.EncryptedSessionConnectionListener listener) {
        RongIMClient.unRegisterEncSessionListener(listener);
    }

    // ---- nested types -------------------------------------------------------------------------

    public enum SentMessageErrorCode {
        UNKNOWN, FORBIDDEN_IN_GROUP;

        static SentMessageErrorCode of(RongIMClient.ErrorCode e) {
            return e != null && "FORBIDDEN_IN_GROUP".equals(e.name()) ? FORBIDDEN_IN_GROUP : UNKNOWN;
        }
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

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationBehaviorListener {
        boolean onMessageLinkClick(Context context, String link);
    }

}
