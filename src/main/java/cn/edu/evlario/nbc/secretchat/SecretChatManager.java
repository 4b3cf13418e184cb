/*
 * Runs secret-chat behaviour as one shared instance. init keeps the context, then hooks
 * activity-stop callbacks, screen broadcasts and the encrypted-session listener, in that order.
 * When a secret chat screen is open and the app goes to the background, or a screen broadcast
 * arrives, every tracked activity above the first is finished. Session callbacks insert local
 * prompt or canceled messages into the encrypted conversation, save or clear the stored
 * self-destruct time, and post event-bus events. Both watchers read one flag that can switch the
 * clearing off.
 */
package cn.edu.evlario.nbc.secretchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.edu.evlario.nbc.ActivityLifecycleManager;
import cn.edu.evlario.nbc.secretchat.activity.SecretChatActivity;
import cn.edu.evlario.nbc.secretchat.activity.SecretChatListActivity;
import cn.edu.evlario.nbc.tasks.SecretChatTask;
import cn.rongcloud.rce.lib.message.SecretChatCanceledMessage;
import cn.rongcloud.rce.lib.message.SecretChatPromptMessage;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public class SecretChatManager {

    /**
     * Thirty seconds, written for a user each time their encrypted session is established.
     */
    private static final long DEFAULT_SELF_DESTRUCT_TIME = SecretChatConstants.TIME_THIRTY_SECONDS;

    /**
     * Built eagerly, and the constructor is private, so getInstance hands every caller this same
     * object.
     */
    private static final SecretChatManager sInstance = new SecretChatManager();
    private Context mContext;
    /**
     * Starts true and is read by both the stop callback and the screen receiver before they clear
     * anything.
     */
    private boolean mEnableWatchActivity = true;
    private static final String TAG = SecretChatManager.class.getName();
    private SecretChatScreenActionReceiver mSecretChatScreenActionReceiver;

    private SecretChatManager() {
    }

    public static SecretChatManager getInstance() {

        return sInstance;
    }


    /**
     * Must run before any session callback or broadcast, since both rely on mContext; a second
     * call registers the callback, receiver and listener again.
     */
    public void init(Context context) {
        mContext = context;

        // 注册 Activity 生命周期的回调
        registerActivityLifeCycle();

        registerReconnectIntentFilter();

        setEncSessionListener();
    }

    private void registerReconnectIntentFilter() {

        // Assigned outside the try, so the field is set even when registration throws.
        mSecretChatScreenActionReceiver = new SecretChatScreenActionReceiver();

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            mContext.registerReceiver(mSecretChatScreenActionReceiver, filter);
        } catch (Exception e) {
            // A failed registration is only logged; init still goes on to set the session
            // listener.
            RLog.e(TAG, "registerReconnectIntentFilter failed in SecretChatManager : " + e.getMessage());
        }
    }

    public void setWatchingActivityEnable(boolean enable) {
        mEnableWatchActivity = enable;
    }

    // 注册观察 Activity 是否在后台的回调
    private void registerActivityLifeCycle() {
        ActivityLifecycleManager.getInstance().registerActivityStoppedCallback(new ActivityLifecycleManager.IActivityStoppedCallback() {
            @Override
            public void onActivityStopped(Activity activity) {
                // With watching disabled, stopping screens never clears the stack.
                if (!mEnableWatchActivity)
                    return;
                // Both must hold: a secret chat screen is tracked and the app is now in the
                // background; leaving the secret chat within the app does not clear anything.
                if (isSecretActivityExist() && SystemUtils.isInBackground(activity)) {
                    clearAllActivitiesOnMainActivity();
                }
            }
        });
    }


    private static void clearAllActivitiesOnMainActivity () {

        List<Activity> activities = ActivityLifecycleManager.getInstance().getActivities();

        // 如果有多个 Activity，保留第一个 Activity
        for (int i = activities.size() - 1; i > 0; i --) {

            Activity activity = activities.get(i);
            activity.finish();
        }
    }

    private boolean isSecretActivityExist() {

        // 查看 SecretChatListActivity 是否存在
        SecretChatListActivity listActivity = (SecretChatListActivity) ActivityLifecycleManager.getInstance().getActivity(SecretChatListActivity.class);
        // Either the list screen or the chat screen alone is enough to count as open.
        if (listActivity != null) {
            return true;
        }

        // 查看 SecretChatActivity 是否存在
        SecretChatActivity chatActivity = (SecretChatActivity) ActivityLifecycleManager.getInstance().getActivity(SecretChatActivity.class);

        return chatActivity != null;

    }

    private void setEncSessionListener() {

        RongIM.getInstance().registerEncSessionListener(new RongIMClient.EncryptedSessionConnectionListener() {

            @Override
            public void onEncryptedSessionRequest(String targetUserId, boolean hasMyRequest) {
                // The prompt is inserted here only when this side sent the request.
                if (hasMyRequest) {
                    insertEncSessionPromptMessage(targetUserId);
                }
            }

            @Override
            public void onEncryptedSessionResponse(String targetUserId) {
                insertEncSessionPromptMessage(targetUserId);
            }

            @Override
            public void onEncryptedSessionEstablished(String targetUserId) {

                // Local milliseconds minus the client's delta time, giving the same adjusted clock
                // the inserted messages use.
                long timestamp = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();

                // Overwrites any time stored for this user with the thirty-second default.
                SecretChatTask.saveSelfDestructTime(mContext, targetUserId, DEFAULT_SELF_DESTRUCT_TIME, timestamp);

                Event.UpdateSelfDestructTimeEvent event = new Event.UpdateSelfDestructTimeEvent();
                // The event carries no data, so subscribers must read the stored time themselves.
                EventBus.getDefault().post(event);
            }

            @Override
            public void onEncryptedSessionCanceled(String targetUserId) {
                Log.d(TAG, "onEncryptedSessionCanceled...");
                // Unlike termination, cancelling leaves the stored self-destruct time in place.
                insertEncSessionCanceledMessage(targetUserId);
                EventBus.getDefault().post(new io.rong.imkit.model.Event.EncryptedConversationTerminatedEvent(targetUserId));
            }

            @Override
            public void onEncryptedSessionTerminated(String targetUserId) {
                insertEncSessionCanceledMessage(targetUserId);
                SecretChatTask.clearSelfDestructTime(mContext, targetUserId);

                EventBus.getDefault().post(new io.rong.imkit.model.Event.EncryptedConversationTerminatedEvent(targetUserId));
            }
        });
    }

    private void insertEncSessionPromptMessage(String targetUserId) {

        SecretChatPromptMessage message = new SecretChatPromptMessage();

        // Inserted locally as already SENT, stamped with delta-adjusted time and no callback.
        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.ENCRYPTED, targetUserId, Message.SentStatus.SENT, message, System.currentTimeMillis() - RongIM.getInstance().getDeltaTime(), null);

    }

    private void insertEncSessionCanceledMessage(String targetUserId) {

        SecretChatCanceledMessage message = new SecretChatCanceledMessage();

        RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.ENCRYPTED, targetUserId, Message.SentStatus.SENT, message, System.currentTimeMillis() - RongIM.getInstance().getDeltaTime(), null);

    }

    private class SecretChatScreenActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Null intents and a disabled flag both skip clearing.
            if (intent == null || !mEnableWatchActivity) {
                return;
            }

            String action = intent.getAction();

            // Any non-null action, whether screen off, screen on or user present, leads to the
            // same check.
            if (action == null) return;

            if (isSecretActivityExist()) {
                clearAllActivitiesOnMainActivity();
            }
        }
    }
}
