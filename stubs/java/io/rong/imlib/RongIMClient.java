// Stand-in for the chat SDK's RongIMClient: the IM library over the in-process stubstore.MessageStore (connection, sending, history, conversations, unread counts, drafts, recall, typing, encrypted sessions, message types, receive listeners).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.common.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;
import stubstore.MessageStore;
import stubstore.Store;

public final class RongIMClient {

    private static final String TAG = "RongIMClient";

    // ---------------------------------------------------------------- nested types

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        PARAMETER_ERROR(33003, "parameter error"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        IPC_DISCONNECT(-2, "not connected"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        NOT_IN_GROUP(22406, "not in group"),
        RC_MSG_NOT_FOUND(33007, "message not found"),
        RC_RECALL_PARAMETER_INVALID(25101, "message cannot be recalled"),
        RC_ENCRYPTED_SESSION_NOT_FOUND(33100, "no encrypted session"),
        RC_MEDIA_NOT_FOUND(34002, "media file not found"),
        RC_OPERATION_CANCELED(34004, "operation canceled");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        public static ErrorCode valueOf(int code) {
            for (ErrorCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        /** The token (here: the user id) names no user. */
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "network unavailable"),
            CONNECTED(0, "connected"),
            CONNECTING(1, "connecting"),
            DISCONNECTED(2, "disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "logged in on another device"),
            TOKEN_INCORRECT(4, "token incorrect"),
            SERVER_INVALID(5, "server invalid"),
            CONN_USER_BLOCKED(6, "user blocked");

            private final int code;
            private final String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() {
                return code;
            }

            public String getMessage() {
                return msg;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: messages still to come in this batch (always 0 here). */
        boolean onReceived(Message message, int left);
    }

    public interface OnRecallMessageListener {
        /** The other side recalled a message; message holds the new content. */
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    public interface TypingStatusListener {
        /** Everybody currently typing in the conversation; empty when typing stopped. */
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
    }

    public interface ReadReceiptListener {
        /** The other side has read the conversation up to the message (private chats). */
        void onReadReceiptReceived(Message message);
    }

    public interface EncryptedSessionConnectionListener {
        /** The session that I asked for was answered: true = accepted, false = refused. */
        void onEncryptedSessionRequest(String targetId, boolean agree);

        /** Somebody asked me for a session and it was answered from this side. */
        void onEncryptedSessionResponse(String targetId);

        void onEncryptedSessionEstablished(String targetId);

        /** The other side left the session. */
        void onEncryptedSessionCanceled(String targetId);

        /** This side ended the session. */
        void onEncryptedSessionTerminated(String targetId);
    }

    public enum PushLanguage {
        EN_US("en_us"), ZH_CN("zh_cn");

        private final String msg;

        PushLanguage(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    /** Encrypted session states that getEncryptedSessionStatus reports. */
    public static final int ENC_NONE = 0;
    /** I asked, no answer yet. */
    public static final int ENC_WAITING = 1;
    /** Somebody asked me; being answered. */
    public static final int ENC_REQUESTED = 2;
    public static final int ENC_ESTABLISHED = 3;
    /** Ended by this side. */
    public static final int ENC_TERMINATED = 4;
    /** Ended or refused by the other side. */
    public static final int ENC_CANCELED = 5;

    // ---------------------------------------------------------------- state

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Context appContext;
    private static String appKey = "stub-app-key";
    private static ConnectionStatusListener connectionStatusListener;
    private static final List<ConnectionStatusListener> connectionListeners = new CopyOnWriteArrayList<>();
    private static OnReceiveMessageListener appReceiveListener;
    private static final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private static OnRecallMessageListener recallListener;
    private static final List<OnRecallMessageListener> recallListeners = new CopyOnWriteArrayList<>();
    // The UI kit's own listeners, set once at init: resetForTests keeps them.
    private static OnReceiveMessageListener internalReceive;
    private static OnRecallMessageListener internalRecall;
    private static TypingStatusListener typingStatusListener;
    private static ReadReceiptListener readReceiptListener;
    private static final List<EncryptedSessionConnectionListener> encListeners = new CopyOnWriteArrayList<>();
    private static final List<IMLibExtensionModule> modules = new CopyOnWriteArrayList<>();
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    /** False until connect, disconnect, logout or a kick: till then a logged-in store user counts as connected. */
    private boolean statusSet;
    private PushLanguage pushLanguage = PushLanguage.ZH_CN;
    private boolean pushContentShown = true;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and starts the IM library modules that are registered. */
    public static void init(Context context) {
        init(context, appKey);
    }

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (key != null) {
            appKey = key;
        }
        registerDefaultTypes();
        for (IMLibExtensionModule m : modules) {
            m.onCreate(appContext, appKey);
        }
        loadModules();
    }

    /** Library modules that the SDK finds by class name when they are on the class path. */
    private static final String[] MODULE_CLASSES = {"io.rong.wrapper.RongRemoteControlExtensionModule"};

    private static void loadModules() {
        for (String name : MODULE_CLASSES) {
            try {
                Class<?> c = Class.forName(name);
                if (IMLibExtensionModule.class.isAssignableFrom(c)) {
                    registerIMLibExtensionModule((IMLibExtensionModule) c.getDeclaredConstructor().newInstance());
                }
            } catch (ClassNotFoundException e) {
                // module not part of this app
            } catch (Exception e) {
                RLog.e(TAG, "cannot load module " + name + ": " + e);
            }
        }
    }

    public static Context getContext() {
        return appContext;
    }

    // ---------------------------------------------------------------- main thread helpers

    /** Runs r on the main thread after the current work, as the SDK's callbacks arrive. */
    public static void runOnMain(Runnable r) {
        MAIN.post(r);
    }

    public static void runOnMain(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    private static <T> void success(final ResultCallback<T> cb, final T value) {
        if (cb != null) {
            runOnMain(() -> cb.onSuccess(value));
        }
    }

    private static void error(final ResultCallback<?> cb, final ErrorCode code) {
        if (cb != null) {
            runOnMain(() -> cb.onError(code));
        }
    }

    private static void success(final OperationCallback cb) {
        if (cb != null) {
            runOnMain(cb::onSuccess);
        }
    }

    private static void error(final OperationCallback cb, final ErrorCode code) {
        if (cb != null) {
            runOnMain(() -> cb.onError(code));
        }
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects as the user that the token names (the stand-in's token is the user id): makes them
     * the store's current user and reports CONNECTED.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final Store.User user = TextUtils.isEmpty(token) ? null : Store.get().user(token);
        if (user == null) {
            INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) {
                runOnMain(callback::onTokenIncorrect);
            }
            return INSTANCE;
        }
        Store.get().setCurrentUserId(user.id);
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        for (IMLibExtensionModule m : modules) {
            m.onLogin(user.id, token);
        }
        if (callback != null) {
            runOnMain(() -> callback.onSuccess(user.id));
        }
        return INSTANCE;
    }

    /** Goes offline; the user stays the current one (push would still reach them). */
    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Goes offline for good: the modules hear onLogout. */
    public void logout() {
        for (IMLibExtensionModule m : modules) {
            m.onLogout();
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Used by stubstore.MessageStore.kickOffline and by connect/disconnect. */
    public void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        statusSet = true;
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        runOnMain(() -> {
            if (connectionStatusListener != null) {
                connectionStatusListener.onChanged(newStatus);
            }
            for (ConnectionStatusListener l : connectionListeners) {
                l.onChanged(newStatus);
            }
            for (IMLibExtensionModule m : modules) {
                m.onConnectStatusChanged(newStatus);
            }
        });
    }

    /** CONNECTED only while a user is logged in to the store. */
    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        if (!statusSet) {
            return Store.get().currentUserId() != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                    : ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED && Store.get().currentUserId() == null) {
            return ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
        return status;
    }

    public String getCurrentUserId() {
        return Store.get().currentUserId();
    }

    /** The app's listener (one). */
    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /** Further listeners (the UI kit's own). */
    public static void addConnectionStatusListener(ConnectionStatusListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public static void removeConnectionStatusListener(ConnectionStatusListener listener) {
        connectionListeners.remove(listener);
    }

    /** Server time = local time - delta; the store runs on the local clock. */
    public long getDeltaTime() {
        return 0L;
    }

    // ---------------------------------------------------------------- message types and modules

    /** Registers a content type by the objectName of its MessageTag. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            RLog.e(TAG, "registerMessageType: no MessageTag on " + type.getName());
            return;
        }
        synchronized (messageTypes) {
            messageTypes.put(tag.value(), type);
        }
    }

    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        if (types != null) {
            for (Class<? extends MessageContent> t : types) {
                registerMessageType(t);
            }
        }
    }

    /** The registered class for an objectName, or null. */
    public static Class<? extends MessageContent> getMessageType(String objectName) {
        synchronized (messageTypes) {
            return messageTypes.get(objectName);
        }
    }

    /** Decodes bytes of a registered type through its (byte[]) constructor; null if unknown. */
    public static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = getMessageType(objectName);
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (Exception e) {
            RLog.e(TAG, "decode " + objectName + ": " + e);
            return null;
        }
    }

    /** The MessageTag flag of a content (NONE without a tag). */
    public static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    private static void registerDefaultTypes() {
        registerMessageType(io.rong.message.TextMessage.class);
        registerMessageType(io.rong.message.ImageMessage.class);
        registerMessageType(io.rong.message.FileMessage.class);
        registerMessageType(io.rong.message.VoiceMessage.class);
        registerMessageType(io.rong.message.LocationMessage.class);
        registerMessageType(io.rong.message.SightMessage.class);
        registerMessageType(io.rong.message.InformationNotificationMessage.class);
        registerMessageType(io.rong.message.RecallNotificationMessage.class);
        registerMessageType(io.rong.message.RichContentMessage.class);
        registerMessageType(io.rong.message.PublicServiceRichContentMessage.class);
        registerMessageType(io.rong.message.PublicServiceMultiRichContentMessage.class);
        registerMessageType(io.rong.message.DestructionCmdMessage.class);
        registerMessageType(io.rong.contactcard.message.ContactMessage.class);
    }

    static {
        registerDefaultTypes();
    }

    /** Adds a library module: its types are registered, it hears login, status and every received message. */
    public static void registerIMLibExtensionModule(IMLibExtensionModule module) {
        if (module == null) {
            return;
        }
        for (IMLibExtensionModule m : modules) {
            if (m == module || m.getClass() == module.getClass()) {
                return;
            }
        }
        modules.add(module);
        registerMessageType(module.getMessageContentList());
        if (appContext != null) {
            module.onCreate(appContext, appKey);
        }
        String uid = Store.get().currentUserId();
        if (uid != null && INSTANCE.getCurrentConnectionStatus() == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            module.onLogin(uid, uid);
        }
    }

    public static void unregisterIMLibExtensionModule(IMLibExtensionModule module) {
        if (modules.remove(module)) {
            module.onDestroy();
        }
    }

    // ---------------------------------------------------------------- receive path

    /** The app's receive listener (one); it runs after the internal ones. */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        appReceiveListener = listener;
    }

    /** Internal receive listeners (the UI kit): they run first, in the order added. */
    public static void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        if (listener != null && !receiveListeners.contains(listener)) {
            receiveListeners.add(listener);
        }
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    /** The UI kit's receive listener (same list as addOnReceiveMessageListener). */
    public void addInternalReceiveListener(OnReceiveMessageListener listener) {
        internalReceive = listener;
        addOnReceiveMessageListener(listener);
    }

    /** The UI kit's recall listener; runs before the app's one (setOnRecallMessageListener). */
    public void addInternalRecallListener(OnRecallMessageListener listener) {
        internalRecall = listener;
        if (listener != null && !recallListeners.contains(listener)) {
            recallListeners.add(listener);
        }
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    public static void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    /**
     * The receive path (called by stubstore.MessageStore on the main thread): library modules,
     * then the internal listeners, then the app's listener.
     */
    public static void dispatchReceived(Message message, int left) {
        for (IMLibExtensionModule m : modules) {
            try {
                m.onReceiveMessage(message, left, false, 0);
            } catch (RuntimeException e) {
                RLog.e(TAG, "module " + m + " failed on " + message + ": " + e);
            }
        }
        for (OnReceiveMessageListener l : receiveListeners) {
            l.onReceived(message, left);
        }
        if (appReceiveListener != null) {
            appReceiveListener.onReceived(message, left);
        }
    }

    /** Called by stubstore.MessageStore when the other side recalled a message. */
    public static void dispatchRecalled(Message message, RecallNotificationMessage notification) {
        for (OnRecallMessageListener l : recallListeners) {
            l.onMessageRecalled(message, notification);
        }
        if (recallListener != null) {
            recallListener.onMessageRecalled(message, notification);
        }
    }

    /** Called by stubstore.MessageStore when somebody types or stops typing. */
    public static void dispatchTyping(Conversation.ConversationType type, String targetId, Collection<TypingStatus> statuses) {
        if (typingStatusListener != null) {
            typingStatusListener.onTypingStatusChanged(type, targetId, statuses);
        }
    }

    /** Called by stubstore.MessageStore when the other side read my messages. */
    public static void dispatchReadReceipt(Message message) {
        if (readReceiptListener != null) {
            readReceiptListener.onReadReceiptReceived(message);
        }
    }

    // ---------------------------------------------------------------- sending

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /**
     * Stores the message as sent by the current user (id, uid, sent time, SENT) and hands it to
     * the other side's store; onAttached and onSuccess follow on the main thread.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId())) {
            if (callback != null) {
                runOnMain(() -> callback.onError(message, ErrorCode.PARAMETER_ERROR));
            }
            return;
        }
        if (getCurrentConnectionStatus() != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            message.setSenderUserId(getCurrentUserId());
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentStatus(Message.SentStatus.FAILED);
            MessageStore.get().storeFailed(message);
            if (callback != null) {
                runOnMain(() -> {
                    callback.onAttached(message);
                    callback.onError(message, ErrorCode.IPC_DISCONNECT);
                });
            }
            return;
        }
        MessageStore.get().storeSent(message);
        if (callback != null) {
            runOnMain(() -> {
                callback.onAttached(message);
                callback.onSuccess(message);
            });
        }
    }

    /** A media message: the file is "uploaded" at once (the local path is its remote URL too). */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        if (message != null && message.getContent() instanceof io.rong.message.MediaMessageContent) {
            io.rong.message.MediaMessageContent media = (io.rong.message.MediaMessageContent) message.getContent();
            if (media.getMediaUrl() == null) {
                media.setMediaUrl(media.getLocalPath());
            }
        }
        sendMessage(message, pushContent, pushData, callback == null ? null : new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                callback.onAttached(m);
            }

            @Override
            public void onSuccess(Message m) {
                callback.onProgress(m, 100);
                callback.onSuccess(m);
            }

            @Override
            public void onError(Message m, ErrorCode errorCode) {
                callback.onError(m, errorCode);
            }
        });
    }

    /** Media are local files here: the local path is the download. */
    public void downloadMediaMessage(final Message message, final IRongCallback.IDownloadMediaMessageCallback callback) {
        if (callback == null) {
            return;
        }
        runOnMain(() -> {
            MessageContent c = message == null ? null : message.getContent();
            if (c instanceof io.rong.message.MediaMessageContent) {
                io.rong.message.MediaMessageContent media = (io.rong.message.MediaMessageContent) c;
                if (media.getLocalPath() == null && media.getMediaUrl() != null
                        && "file".equals(media.getMediaUrl().getScheme())) {
                    media.setLocalPath(media.getMediaUrl());
                }
                if (media.getLocalPath() != null) {
                    callback.onProgress(message, 100);
                    callback.onSuccess(message);
                    return;
                }
            }
            callback.onError(message, ErrorCode.RC_MEDIA_NOT_FOUND);
        });
    }

    public void cancelDownloadMediaMessage(final Message message, final OperationCallback callback) {
        success(callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message m = MessageStore.get().insert(type, targetId, getCurrentUserId(), Message.MessageDirection.SEND,
                sentStatus, content, sentTime);
        success(callback, m);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        insertOutgoingMessage(type, targetId, sentStatus, content, System.currentTimeMillis(), callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        Message m = MessageStore.get().insert(type, targetId, senderUserId, Message.MessageDirection.RECEIVE,
                Message.SentStatus.RECEIVED, content, sentTime);
        if (receivedStatus != null && m != null) {
            MessageStore.get().setReceivedStatus(m.getMessageId(), receivedStatus);
            m.setReceivedStatus(receivedStatus);
        }
        success(callback, m);
    }

    /** Replaces the message's content by a RecallNotificationMessage, on both sides. */
    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        if (message == null || message.getMessageId() <= 0) {
            error(callback, ErrorCode.RC_RECALL_PARAMETER_INVALID);
            return;
        }
        RecallNotificationMessage n = MessageStore.get().recall(message.getMessageId(), getCurrentUserId());
        if (n == null) {
            error(callback, ErrorCode.RC_RECALL_PARAMETER_INVALID);
            return;
        }
        // The caller's message keeps its content: the recall event's handlers still read it.
        success(callback, n);
    }

    // ---------------------------------------------------------------- history

    public Message getMessage(int messageId) {
        return MessageStore.get().message(messageId);
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        Message m = MessageStore.get().message(messageId);
        if (m == null) {
            error(callback, ErrorCode.RC_MSG_NOT_FOUND);
        } else {
            success(callback, m);
        }
    }

    /** Messages older than oldestMessageId (-1: the latest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        success(callback, MessageStore.get().history(type, targetId, oldestMessageId, count));
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** For tests: object-name history queries in this direction fail, as on a database error (null: none fail). */
    public static RongCommonDefine.GetMessageDirection failingHistory;
    /** For tests: object-name history pages come this many ms late, as from the SDK's own process (0: at once). */
    public static long historyDelayMs;

    /**
     * Messages of the object names before (FRONT, newest first) or after (BEHIND, oldest first) the
     * time; as the SDK does, null when there are none.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, List<String> objectNames,
                                   long timestamp, int count, RongCommonDefine.GetMessageDirection direction,
                                   ResultCallback<List<Message>> callback) {
        if (direction == failingHistory) {
            error(callback, ErrorCode.UNKNOWN);
            return;
        }
        List<Message> list = MessageStore.get().history(type, targetId, objectNames, timestamp, count,
                direction != RongCommonDefine.GetMessageDirection.BEHIND);
        runOnMain(() -> callback.onSuccess(list.isEmpty() ? null : list), historyDelayMs);
    }

    /** The server's copy of the history: messages sent before dataTime (0: the latest), newest first. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dataTime, int count,
                                         ResultCallback<List<Message>> callback) {
        List<Message> list = MessageStore.get().history(type, targetId, null,
                dataTime <= 0 ? Long.MAX_VALUE : dataTime, count, true);
        success(callback, list);
    }

    /** Messages whose searchable words contain the keyword, newest first. */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                               long beginTime, ResultCallback<List<Message>> callback) {
        success(callback, MessageStore.get().search(type, targetId, keyword, count, beginTime));
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (messageIds == null || messageIds.length == 0) {
            error(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        MessageStore.get().delete(messageIds);
        success(callback, true);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        MessageStore.get().clearMessages(type, targetId);
        success(callback, true);
    }

    public void setMessageExtra(int messageId, String extra, ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().setExtra(messageId, extra));
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().setReceivedStatus(messageId, status));
    }

    public void setMessageSentStatus(Message message, ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().setSentStatus(message.getMessageId(), message.getSentStatus()));
    }

    /** The time a burn-after-reading message was read. */
    public void setMessageReadTime(int messageId, long readTime, OperationCallback callback) {
        if (MessageStore.get().setReadTime(messageId, readTime)) {
            success(callback);
        } else {
            error(callback, ErrorCode.RC_MSG_NOT_FOUND);
        }
    }

    // ---------------------------------------------------------------- conversations

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        success(callback, MessageStore.get().conversations(types));
    }

    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return MessageStore.get().conversations(types);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        success(callback, MessageStore.get().conversation(type, targetId));
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().removeConversation(type, targetId));
    }

    /** Removes the conversations of the types with all their messages. */
    public void clearConversations(ResultCallback callback, Conversation.ConversationType... types) {
        MessageStore.get().clearConversations(types);
        success((ResultCallback<Object>) callback, Boolean.TRUE);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().setTop(type, targetId, isTop));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        MessageStore.get().setNotificationStatus(type, targetId, status);
        success(callback, status);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        success(callback, MessageStore.get().notificationStatus(type, targetId));
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        success(callback, MessageStore.get().unreadCount(types));
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        Conversation c = MessageStore.get().conversation(type, targetId);
        success(callback, c == null ? 0 : c.getUnreadMessageCount());
    }

    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        getTotalUnreadCount(callback, types);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().clearUnread(type, targetId, Long.MAX_VALUE));
    }

    /** This device read the conversation up to the time: the unread count and read flags follow. */
    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp,
                                           OperationCallback callback) {
        MessageStore.get().clearUnread(type, targetId, timestamp);
        success(callback);
    }

    /** Tells the other side that I read up to the time: their sent messages turn READ. */
    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp) {
        MessageStore.get().clearUnread(type, targetId, timestamp);
        MessageStore.get().markReadByPeer(type, targetId, timestamp);
    }

    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp,
                                       OperationCallback callback) {
        sendReadReceiptMessage(type, targetId, timestamp);
        success(callback);
    }

    /** Tells the senders of group messages that I read them (their read receipt lists me). */
    public void sendReadReceiptResponse(Conversation.ConversationType type, String targetId, List<Message> messages,
                                        OperationCallback callback) {
        if (messages != null) {
            MessageStore.get().respondRead(messages);
        }
        success(callback);
    }

    // ---------------------------------------------------------------- drafts and typing

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content,
                                     ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().setDraft(type, targetId, content));
    }

    public void getTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        Conversation c = MessageStore.get().conversation(type, targetId);
        success(callback, c == null ? null : c.getDraft());
    }

    public void clearTextMessageDraft(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        success(callback, MessageStore.get().setDraft(type, targetId, null));
    }

    /** Tells the other side that I am typing; nobody else is online in this process, so it is only logged. */
    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        RLog.d(TAG, "typing " + typingContentType + " in " + type + "/" + targetId);
    }

    // ---------------------------------------------------------------- push settings (kept in memory)

    public void setPushLanguage(PushLanguage language, OperationCallback callback) {
        if (language == null) {
            error(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        pushLanguage = language;
        success(callback);
    }

    public void getPushLanguage(ResultCallback<PushLanguage> callback) {
        success(callback, pushLanguage);
    }

    public void setPushContentShowStatus(boolean show, OperationCallback callback) {
        pushContentShown = show;
        success(callback);
    }

    public void getPushContentShowStatus(ResultCallback<Boolean> callback) {
        success(callback, pushContentShown);
    }

    // ---------------------------------------------------------------- encrypted sessions

    public static void registerEncSessionListener(EncryptedSessionConnectionListener listener) {
        if (listener != null && !encListeners.contains(listener)) {
            encListeners.add(listener);
        }
    }

    public static void unRegisterEncSessionListener(EncryptedSessionConnectionListener listener) {
        encListeners.remove(listener);
    }

    /** The encrypted conversation's target id: the other user's id. */
    public void startEncryptedSession(String targetId) {
        MessageStore.get().startEncryptedSession(targetId);
    }

    /** 0 none, 1 waiting for the answer, 2 asked by the other side, 3 established, 4 ended here, 5 ended or refused there. */
    public int getEncryptedSessionStatus(String targetId) {
        return MessageStore.get().encryptedSessionStatus(targetId);
    }

    public void quitEncryptedSession(String targetId) {
        MessageStore.get().quitEncryptedSession(targetId);
    }

    /** Hands a session event to the listeners (on the main thread; used by stubstore.MessageStore). */
    public static void dispatchEncrypted(final String event, final String targetId, final boolean flag) {
        runOnMain(() -> {
            for (EncryptedSessionConnectionListener l : new ArrayList<>(encListeners)) {
                switch (event) {
                    case "request":
                        l.onEncryptedSessionRequest(targetId, flag);
                        break;
                    case "response":
                        l.onEncryptedSessionResponse(targetId);
                        break;
                    case "established":
                        l.onEncryptedSessionEstablished(targetId);
                        break;
                    case "canceled":
                        l.onEncryptedSessionCanceled(targetId);
                        break;
                    case "terminated":
                        l.onEncryptedSessionTerminated(targetId);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** For tests: drops every listener and module, and goes offline. */
    public static void resetForTests() {
        connectionStatusListener = null;
        connectionListeners.clear();
        appReceiveListener = null;
        receiveListeners.clear();
        recallListener = null;
        recallListeners.clear();
        addOnReceiveMessageListener(internalReceive);
        if (internalRecall != null) {
            recallListeners.add(internalRecall);
        }
        typingStatusListener = null;
        readReceiptListener = null;
        encListeners.clear();
        modules.clear();
        INSTANCE.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        INSTANCE.statusSet = false;
        INSTANCE.pushLanguage = PushLanguage.ZH_CN;
        INSTANCE.pushContentShown = true;
        failingHistory = null;
        historyDelayMs = 0;
    }
}
