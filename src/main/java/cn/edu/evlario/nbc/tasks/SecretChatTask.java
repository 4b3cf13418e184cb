/*
 * Keeps a self-destruct timer for each encrypted conversation in a private SharedPreferences file
 * keyed by target id. onInit registers the three custom message types and adds a receive router
 * and a send router. Incoming SelfDestructTimeMessages update the stored timer only when they are
 * newer than the last recorded change. Outgoing encrypted messages of supported kinds are marked
 * to destruct using that timer. setSelfDestructTime sends the new timer to the peer and saves it
 * only after the send succeeds, so each side keeps the value with the latest sent time. Logging
 * out clears every encrypted conversation.
 */
package cn.edu.evlario.nbc.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.message.SecretChatCanceledMessage;
import cn.rongcloud.rce.lib.message.SecretChatPromptMessage;
import cn.rongcloud.rce.lib.message.SelfDestructTimeMessage;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.common.RLog;
import io.rong.contactcard.message.ContactMessage;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class SecretChatTask extends ITask {
    private static final String TAG = SecretChatTask.class.getSimpleName();
    private static final SecretChatTask sInstance = new SecretChatTask();
    /**
     * Set in onInit and read by both routers and by setSelfDestructTime, so onInit must run before
     * any of them.
     */
    private Context mContext;

    /**
     * Preferences file name; each target id maps to its timer in seconds, and targetId plus
     * LAST_MODIFIED_TIME maps to the sent time of the change that set it.
     */
    private static final String SELF_DESTRUCT_TIME = "self_destruct_time";
    private static final String LAST_MODIFIED_TIME = "_last_modified_time";

    private SecretChatTask() {
    }

    public static SecretChatTask getInstance() {
        return sInstance;
    }

    @Override
    protected void onInit(Context context, TaskDispatcher dispatcher) {
        super.onInit(context, dispatcher);
        mContext = context;
        IMTask.IMKitApi.registerMessageType(SelfDestructTimeMessage.class);
        IMTask.IMKitApi.registerMessageType(SecretChatPromptMessage.class);
        IMTask.IMKitApi.registerMessageType(SecretChatCanceledMessage.class);

        IMTask.getInstance().addReceiveMessageRouter(new IMTask.ReceiveMessageRouter() {
            @Override
            public boolean onReceived(final Message message, int i) {
                final MessageContent messageContent = message.getContent();
                if (messageContent instanceof SelfDestructTimeMessage) {
                    long selfDestructTime = ((SelfDestructTimeMessage) messageContent).getSelfDestructTime();
                    long sentTime = message.getSentTime();
                    // Only a change sent after the stored one applies. For example, a message sent
                    // at 1000 that arrives late while 2000 is stored is ignored. With nothing
                    // stored, the stored time reads as 0.
                    if (sentTime > getLastModifiedTime(mContext, message.getTargetId())) {
                        saveSelfDestructTime(mContext, message.getTargetId(), selfDestructTime, sentTime);
                        EventBus.getDefault().post(new Event.UpdateSelfDestructTimeEvent());
                    }
                }
                return false;
            }
        });

        IMTask.getInstance().addSendMessageRouter(new IMTask.SendMessageRouter() {
            @Override
            public Message onSend(Message message) {
                RLog.d(TAG, "onSend in SecretChatTask with msg -> " + message.toString());
                if (message.getConversationType() == Conversation.ConversationType.ENCRYPTED) {
                    long selfDestructTime = getSelfDestructTime(mContext, message.getTargetId());
                    // A timer of 0, which is also the value when nothing is stored, leaves the
                    // message unchanged.
                    if (selfDestructTime > 0) {
                        MessageContent content = message.getContent();
                        // Message kinds outside isDestructMessage go out unmarked even when a
                        // timer is set.
                        if (!isDestructMessage(content))
                        {
                            return message;
                        }

                        message.getContent().setDestruct(true);

                        // Voice and sight durations are added to the timer. For example, a timer
                        // of 10 with a clip duration of 5 gives a destruct time of 15.
                        if (content instanceof VoiceMessage)
                        {
                            int duration = ((VoiceMessage)content).getDuration();
                            selfDestructTime = selfDestructTime + duration;
                        }
                        else if (content instanceof  SightMessage)
                        {
                            int duration = ((SightMessage)content).getDuration();
                            selfDestructTime = selfDestructTime + duration;
                        }

                        message.getContent().setDestructTime(selfDestructTime);
                    }
                }
                return message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                return false;
            }
        });
    }

    /**
     * The kinds that can carry the destruct flag are text, image, voice, contact card, location
     * and sight.
     */
    private boolean isDestructMessage(MessageContent content) {
        return content instanceof TextMessage
                || content instanceof ImageMessage
                || content instanceof VoiceMessage
                || content instanceof ContactMessage
                || content instanceof LocationMessage
                || content instanceof SightMessage;
    }

    /**
     * Sends the timer to the peer as a SelfDestructTimeMessage in the encrypted conversation. The
     * local value is saved only in onSuccess, so a send that never succeeds leaves it unchanged.
     */
    public void setSelfDestructTime(final String targetId, final long seconds) {
        // Setting the value already stored sends nothing.
        if (getSelfDestructTime(mContext, targetId) == seconds) {
            return;
        }
        SelfDestructTimeMessage content = SelfDestructTimeMessage.obtain(seconds, CacheTask.getInstance().getUserId());
        Message message = Message.obtain(targetId, Conversation.ConversationType.ENCRYPTED, content);
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                // Uses the same newer-than-stored check as the receive router, so whichever
                // change, local or from the peer, has the later sent time wins.
                if (message.getSentTime() > getLastModifiedTime(mContext, message.getTargetId())) {
                    saveSelfDestructTime(mContext, targetId, seconds, message.getSentTime());
                    EventBus.getDefault().post(new Event.UpdateSelfDestructTimeEvent());
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Returns 0 when no timer is stored for the target.
     */
    public static long getSelfDestructTime(Context context, String targetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SELF_DESTRUCT_TIME, Context
                .MODE_PRIVATE);
        return sharedPreferences.getLong(targetId, 0);
    }

    private static long getLastModifiedTime(Context context, String targetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SELF_DESTRUCT_TIME, Context
                .MODE_PRIVATE);
        return sharedPreferences.getLong(targetId + LAST_MODIFIED_TIME, 0);
    }

    /**
     * Removes both keys, so the next change is compared against a modified time of 0.
     */
    public static void clearSelfDestructTime(Context context, String targetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SELF_DESTRUCT_TIME, Context
                .MODE_PRIVATE);
        sharedPreferences.edit().remove(targetId).remove(targetId + LAST_MODIFIED_TIME).commit();
    }

    /**
     * Writes the timer and its modified time in one commit, which blocks until the write finishes.
     */
    public static void saveSelfDestructTime(Context context, String targetId, long seconds, long lastModifyTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SELF_DESTRUCT_TIME, Context
                .MODE_PRIVATE);
        sharedPreferences.edit().putLong(targetId, seconds).putLong(targetId + LAST_MODIFIED_TIME, lastModifyTime)
                .commit();
    }

    /**
     * On logout, deletes all ENCRYPTED conversations; the result callbacks do nothing.
     */
    @Override
    protected void onLogout() {
        super.onLogout();
        RongIMClient.getInstance().clearConversations(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }, Conversation.ConversationType.ENCRYPTED);
    }
}
