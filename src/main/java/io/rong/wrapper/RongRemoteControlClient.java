/*
 * A singleton that turns incoming remote-control signalling and the app's own calls into
 * android.os.Message objects with integer what codes and hands them to RongRemoteControlManager.
 * init must run before handleMessage, because it creates the invite and hangup lists and attaches
 * the proxy and an activity-launching listener to the manager. handleMessage drops messages older
 * than 60 s. It stores invites and hangups from offline batches, and on a later message it
 * delivers the first stored invite that has no hangup with the same session id.
 */
package io.rong.wrapper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RemoteControlAcceptMessage;
import io.rong.message.RemoteControlCofigMessage;
import io.rong.message.RemoteControlHangupMessage;
import io.rong.message.RemoteControlInviteMessage;
import io.rong.message.RemoteControlRingingMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RongRemoteControlClient {

    private static final String TAG = RongRemoteControlClient.class.getSimpleName();

    /**
     * 1000 * 60 = 60000 ms.
     */
    private static final int REMOTE_CONTROL_TIMEOUT_INTERVAL = 1000 * 60; //60s

    private Context context;
    private List<Message> inviteMessages;
    private List<Message> hangupMessages;

    /**
     * init replaces this with a new empty map each time, which discards any earlier entries.
     */
    public static HashMap<String, Object> objectMap;

    /**
     * SingletonHolder is loaded, and sInstance created, only when getInstance first reads it, and
     * class initialization guarantees a single instance even when threads race.
     */
    private static class SingletonHolder {
        static RongRemoteControlClient sInstance = new RongRemoteControlClient();
    }

    /**
     * The constructor is package-private, so code in this package can make instances other than
     * the one getInstance returns.
     */
    RongRemoteControlClient() {
    }

    public static RongRemoteControlClient getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Calling init again replaces both lists, so any stored invites and hangups are lost. The
     * manager is initialized before the two listeners are attached to it.
     */
    void init(Context context) {
        RLog.i(TAG, "init");
        this.context = context;
        inviteMessages = new ArrayList<>();
        hangupMessages = new ArrayList<>();
        objectMap = new HashMap<String, Object>();


        IRongReceivedRemoteControlListener listener = new IRongReceivedRemoteControlListener() {
            @Override
            public void onReceivedRemoteControl(RongRemoteControlSession session) {
                startRemoteControlActivity(session);
            }
        };
        RongRemoteControlManager.getInstance().init(context);
        setRemoteControlListener(RongRemoteControlProxy.getInstance());
        setReceivedRemoteControlListener(listener);
    }

    void handleMessage(Message message, int left, boolean offline, int hasPkg) {
        // Example: with now = 1,000,000, a client delta of 0 and sentTime = 930,000, the age is
        // 70,000 > 60,000, so the message is dropped. An age of exactly 60,000 is kept.
        boolean isDelayMessage = getDeltaTime(message.getSentTime()) > REMOTE_CONTROL_TIMEOUT_INTERVAL;
        if (isDelayMessage) {
            return;
        }
        // The message is handled now if it arrived online or hasPkg is 0; an offline message with
        // a nonzero hasPkg goes to the else branch and is only stored.
        if (hasPkg == 0 || !offline) {
            // Once invites are stored, a hangup is added to the list before matching. A message of
            // any other type is not transferred at all and only triggers the flush.
            if (inviteMessages.size() != 0) {
                if (message.getContent() instanceof RemoteControlHangupMessage) {
                    hangupMessages.add(message);
                }
                // Deliver the first stored invite that has no matching hangup
                for (Message invite : inviteMessages) {
                    // With no hangups stored, the first stored invite is delivered and the rest
                    // are discarded.
                    if (hangupMessages.size() == 0) {
                        transferMessage(invite);
                        break;
                    }
                    String sessionId = null;
                    // Only invite messages are ever added to inviteMessages, and only hangups to
                    // hangupMessages, so the casts here and below match what the lists hold.
                    if (invite.getContent() instanceof RemoteControlInviteMessage) {
                        sessionId = ((RemoteControlInviteMessage) invite.getContent()).getSessionId();
                    }
                    int index = -1;
                    for (int i = 0; i < hangupMessages.size(); i++) {
                        Message msg = hangupMessages.get(i);
                        if (sessionId.equals(((RemoteControlHangupMessage) msg.getContent()).getSessionId())) {
                            index = i;
                            break;
                        }
                    }

                    // Example: invites A (session s1) and B (session s2) with a hangup for s1
                    // means A is skipped and B is transferred.
                    if (index == -1) {
                        transferMessage(invite);
                        break;
                    }
                }
                // Both lists are cleared even when every invite had a matching hangup and nothing
                // was delivered.
                inviteMessages.clear();
                hangupMessages.clear();
                return;
            }

            // For an online message with hasPkg > 0, invites and hangups are stored to wait for a
            // later message, and every other type is transferred at once.
            if (hasPkg > 0 && storeOfflineRemoteControlMessage(message)) {
                return;
            }
            transferMessage(message);
        } else {
            // In this branch, types other than invite and hangup are dropped, because the return
            // value is ignored.
            storeOfflineRemoteControlMessage(message);
        }
    }

    /**
     * Returns true only when the message was an invite or a hangup and has been added to its list.
     */
    private boolean storeOfflineRemoteControlMessage(Message message) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof RemoteControlInviteMessage) {
            inviteMessages.add(message);
            return true;
        }

        if (messageContent instanceof RemoteControlHangupMessage) {
            hangupMessages.add(message);
            return true;
        }
        return false;
    }

    /**
     * Each content type maps to one what code: accept 202, invite 201, ringing 203, hangup 204 and
     * config 301, and all types except ringing carry the whole Message. Ringing carries only the
     * sender's user id, and any other content type, such as a request or summary, sends nothing.
     */
    private void transferMessage(Message message) {
        RLog.i(TAG, "transferMessage " + message);
        MessageContent content = message.getContent();

        if (content instanceof RemoteControlAcceptMessage) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 202;
            msg.obj = message;
            RongRemoteControlManager.getInstance().sendMessage(msg);
        } else if (content instanceof RemoteControlInviteMessage) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 201;
            msg.obj = message;
            RongRemoteControlManager.getInstance().sendMessage(msg);
        } else if (content instanceof RemoteControlRingingMessage) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 203;
            msg.obj = message.getSenderUserId();
            RongRemoteControlManager.getInstance().sendMessage(msg);
        } else if (content instanceof RemoteControlHangupMessage) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 204;
            msg.obj = message;
            RongRemoteControlManager.getInstance().sendMessage(msg);
        } else if(content instanceof RemoteControlCofigMessage){
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 301;
            msg.obj = message;
            RongRemoteControlManager.getInstance().sendMessage(msg);
        }
    }

    //set remote control listener
    public void setRemoteControlListener(IRongRemoteControlListener listener) {
        RongRemoteControlManager.getInstance().setRemoteControlListener(listener);
    }

    public static void setReceivedRemoteControlListener(IRongReceivedRemoteControlListener listener) {
        RongRemoteControlManager.setReceivedRemoteControlListener(listener);
    }

    private long getDeltaTime(long sentTime) {
        // The IM client's delta is taken from the local clock before the send time is subtracted,
        // so the message age is measured on the adjusted clock rather than raw local time.
        long delta = RongIMClient.getInstance().getDeltaTime();
        return System.currentTimeMillis() - delta - sentTime;
    }

    //start remote control Activity
    public void startRemoteControlActivity(RongRemoteControlSession session) {
        RLog.i(TAG, "startRemoteControlActivity");
        // context is set only by init, so this must not be called before init. The intent carries
        // the session itself plus its action name, and the new-task flag lets it start from the
        // application context.
        Intent intent = new Intent("io.rong.intent.action.remote_control.MAIN");
        intent.putExtra("remote_control_session", session);
        intent.putExtra("remote_control_action",
                session.getControlAction().getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.getApplicationContext().startActivity(intent);
    }

    //start remote control
    public String startRemoteControl(String targetId) {
        RLog.i(TAG, "startRemoteControl" + targetId);
        // Returns null for a null or empty target. Otherwise it posts code 101 with a session that
        // has the current user as both control id and self id, the outgoing action and the
        // REQUEST_CONTROL type, and returns that session's id.
        if (TextUtils.isEmpty(targetId)) {
            return null;
        }
        RemoteControlSessionImp session = new RemoteControlSessionImp();
        // Example: target "u1" at millis 12345 gives "u1;;;12345", so two starts to one target in
        // the same millisecond get the same id.
        String sessionId = makeSessionId(targetId);
        // start remote control
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 101;
        session.setSessionId(sessionId);
        session.setTargetId(targetId);
        session.setControlId(RongIMClient.getInstance().getCurrentUserId());
        session.setSelfUserId(RongIMClient.getInstance().getCurrentUserId());
        session.setControlAction(RongRemoteControlCommon.ControlAction.ACTION_OUTGOING_CONTROL);

        session.setControlType(RongRemoteControlCommon.ControlType.REQUEST_CONTROL);
        msg.obj = session;
        RongRemoteControlManager.getInstance().sendMessage(msg);
        return sessionId;
    }

    public void acceptRemoteControl(String targetId) {
        RLog.i(TAG, "acceptRemoteControl" + targetId);
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        android.os.Message msg = android.os.Message.obtain();
        // A null or empty target is ignored; otherwise code 102 carries the target id string.
        msg.what = 102;
        msg.obj = targetId;
        RongRemoteControlManager.getInstance().sendMessage(msg);
    }

    public void hangupRemoteControl(String targetId) {
        RLog.i(TAG, "hangupRemoteControl" + targetId);
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        android.os.Message msg = android.os.Message.obtain();
        // A null or empty target is ignored; otherwise code 103 carries the target id string.
        msg.what = 103;
        msg.obj = targetId;
        RongRemoteControlManager.getInstance().sendMessage(msg);
    }

    // get remote control session
    public RongRemoteControlSession getRemoteControlSession() {
        // The session is read from the manager, not stored here.
        return RongRemoteControlManager.getInstance().getRemoteControlSession();
    }

    private String makeSessionId(String targetId) {
        return targetId + ";;;" + System.currentTimeMillis();
    }
}
