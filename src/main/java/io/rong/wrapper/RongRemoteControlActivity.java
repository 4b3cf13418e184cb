/*
 * Drives the screen of one remote-control session. onCreate checks the intent extras against the
 * client's current session, then either shows an incoming invitation, resumes or starts an
 * outgoing request, or reports the session as over or busy and closes. While this activity is the
 * proxy's listener, the listener callbacks move the screen from calling to connected to ended, and
 * the buttons and menu popups call RongRemoteControlClient to accept or hang up. The flags
 * connected and ended are shared by the duration ticker, hangup, back press and the disconnect
 * handler. On disconnect a summary with the reason and connected seconds is inserted into the
 * private conversation.
 */
package io.rong.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oray.sunlogin.plugin.remotedesktop.RemoteDesktopJni;
import com.oray.sunlogin.plugin.remotedesktop.UserItem;

import io.rong.common.RLog;
import io.rong.engine.oray.remotedesktop.popup.ConversationPopup;
import io.rong.engine.oray.remotedesktop.popup.MotionPopup;
import io.rong.engine.oray.remotedesktop.popup.OperationXmlPopup;
import io.rong.engine.oray.xmlview.OnSubViewClickListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RemoteControlSummaryMessage;
import io.rong.remotecontrol.R;

import java.util.Locale;

/**
 * Screen of one remote-control session, started by the action
 * io.rong.intent.action.remote_control.MAIN. Outgoing: extras remote_target_id and
 * remote_control_action ACTION_OUTGOING_CONTROL; it asks the target for control. Incoming:
 * extras remote_control_session and remote_control_action ACTION_INCOMING_CONTROL; the user
 * accepts or rejects the peer's invitation. Once connected it shows the remote desktop and its
 * menu. When the session ends a summary notice is written into the private conversation.
 */
public class RongRemoteControlActivity extends Activity implements IRongRemoteControlListener, View.OnClickListener {

    private static final String TAG = RongRemoteControlActivity.class.getSimpleName();
    public static final String EXTRA_SESSION = "remote_control_session";
    public static final String EXTRA_ACTION = "remote_control_action";
    public static final String EXTRA_TARGET_ID = "remote_target_id";
    /** How long the end reason stays on screen before the screen closes. */
    private static final long FINISH_DELAY = 1500;

    private TextView nameView;
    private TextView statusView;
    private TextView durationView;
    private View callingContainer;
    private View desktopContainer;
    private TextView desktopInfoView;
    private Button acceptButton;
    private Button hangupButton;
    private View menuButton;

    /**
     * The peer's user id; it is the conversation that receives the summary and the argument of
     * accept and hangup.
     */
    private String targetId;
    /**
     * Decides the summary's side: outgoing writes an outgoing "MO" notice, anything else an
     * incoming "MT" one.
     */
    private RongRemoteControlCommon.ControlAction controlAction;
    private RongRemoteControlCommon.ControlType controlType;
    /**
     * The latest session seen; updateDesktopInfo falls back to its media address and platform.
     */
    private RongRemoteControlSession lastSession;
    /**
     * True from onRemoteControlConnected until a disconnect; the ticker and the duration in the
     * summary depend on it.
     */
    private boolean connected;
    /**
     * Set only by showEnded; once true, later disconnects are ignored and hangup or back simply
     * closes the screen.
     */
    private boolean ended;
    /**
     * Time the connection became active, in milliseconds, used for the on-screen timer and the
     * summary duration.
     */
    private long activeTime;

    private OperationXmlPopup operationPopup;
    private ConversationPopup conversationPopup;
    private MotionPopup motionPopup;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ticks every second while connected and not ended, refreshing the timer and desktop info; it
     * stops by not posting itself again once either flag changes.
     */
    private final Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            if (connected && !ended) {
                durationView.setText(formatDuration(System.currentTimeMillis() - activeTime));
                updateDesktopInfo();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_remote_control_activity);
        nameView = (TextView) findViewById(R.id.rc_remote_control_name);
        statusView = (TextView) findViewById(R.id.rc_remote_control_status);
        durationView = (TextView) findViewById(R.id.rc_remote_control_duration);
        callingContainer = findViewById(R.id.rc_remote_control_calling);
        desktopContainer = findViewById(R.id.rc_remote_control_desktop);
        desktopInfoView = (TextView) findViewById(R.id.rc_remote_control_desktop_info);
        acceptButton = (Button) findViewById(R.id.rc_remote_control_accept);
        hangupButton = (Button) findViewById(R.id.rc_remote_control_hangup);
        menuButton = findViewById(R.id.rc_remote_control_menu);
        acceptButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // Runs before the current session is read from the client below.
        ensureClient();

        Intent intent = getIntent();
        String action = intent.getStringExtra(EXTRA_ACTION);
        RongRemoteControlSession session = intent.getParcelableExtra(EXTRA_SESSION);
        // The session the client is actually running; an invitation or request is only shown when
        // it agrees with this.
        RongRemoteControlSession current = RongRemoteControlClient.getInstance().getRemoteControlSession();

        // An incoming screen needs both the incoming action and the session extra; anything else
        // is handled as outgoing.
        if (RongRemoteControlCommon.ControlAction.ACTION_INCOMING_CONTROL.getName().equals(action) && session != null) {
            targetId = session.getTargetId();
            controlAction = RongRemoteControlCommon.ControlAction.ACTION_INCOMING_CONTROL;
            // A session without a control type is treated as an invitation.
            controlType = session.getControlType() != null ? session.getControlType() : RongRemoteControlCommon.ControlType.INVITE_CONTROL;
            lastSession = session;
            if (current == null || !TextUtils.equals(current.getSessionId(), session.getSessionId())) {
                // 邀请已被处理（对方取消、超时或其他设备已接听）
                statusView.setText(R.string.rc_remote_control_session_over);
                // The listener is never set on this path, so no events arrive and the screen just
                // closes after FINISH_DELAY.
                showEnded();
                return;
            }
            // The listener is registered only after the invitation is confirmed to be still live.
            RongRemoteControlProxy.getInstance().setRemoteControlListener(this);
            showIncoming();
        } else {
            targetId = intent.getStringExtra(EXTRA_TARGET_ID);
            // An outgoing start may also come with only a session extra, whose target is then
            // used.
            if (TextUtils.isEmpty(targetId) && session != null) {
                targetId = session.getTargetId();
            }
            controlAction = RongRemoteControlCommon.ControlAction.ACTION_OUTGOING_CONTROL;
            controlType = RongRemoteControlCommon.ControlType.REQUEST_CONTROL;
            // Without a target there is nobody to ask, so the screen closes at once.
            if (TextUtils.isEmpty(targetId)) {
                finish();
                return;
            }
            if (current != null) {
                if (TextUtils.equals(current.getTargetId(), targetId)) {
                    // 回到正在进行的会话
                    RongRemoteControlProxy.getInstance().setRemoteControlListener(this);
                    lastSession = current;
                    // Action and type come from the running session, so the summary side follows
                    // how that session started, even if it was incoming.
                    controlAction = current.getControlAction();
                    controlType = current.getControlType();
                    showOutgoing();
                    // A positive active time means the session is already connected, so the screen
                    // jumps straight to the desktop view.
                    if (current.getActiveTime() > 0) {
                        onRemoteControlConnected(current);
                    }
                } else {
                    // A session with another user is running; the screen shows busy and closes
                    // without touching it.
                    statusView.setText(R.string.rc_remote_control_busy);
                    showEnded();
                }
                return;
            }
            // Registered before starting, so the first outgoing and ringing events reach this
            // screen.
            RongRemoteControlProxy.getInstance().setRemoteControlListener(this);
            showOutgoing();
            RongRemoteControlClient.getInstance().startRemoteControl(targetId);
        }
    }

    /**
     * The IM lib creates the client when it loads RongRemoteControlExtensionModule. If that has
     * not happened, the client is created here so that an outgoing request still works.
     */
    private void ensureClient() {
        // A null objectMap is taken as the client not having been created yet.
        if (RongRemoteControlClient.objectMap == null) {
            RLog.i(TAG, "remote control client not created by the IM lib, creating it");
            RongRemoteControlClient.getInstance().init(getApplicationContext());
        }
    }

    private void showTargetName() {
        // The id is shown first so the name field is never empty when no cached name exists.
        nameView.setText(targetId);
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
            nameView.setText(userInfo.getName());
        }
    }

    private void showIncoming() {
        showTargetName();
        statusView.setText(R.string.rc_remote_control_incoming);
        acceptButton.setVisibility(View.VISIBLE);
        hangupButton.setText(R.string.rc_remote_control_reject);
        callingContainer.setVisibility(View.VISIBLE);
        desktopContainer.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
    }

    private void showOutgoing() {
        showTargetName();
        statusView.setText(R.string.rc_remote_control_outgoing);
        acceptButton.setVisibility(View.GONE);
        hangupButton.setText(R.string.rc_remote_control_cancel);
        callingContainer.setVisibility(View.VISIBLE);
        desktopContainer.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
    }

    private void showEnded() {
        // Set before anything else, so events arriving during the delay are ignored.
        ended = true;
        acceptButton.setVisibility(View.GONE);
        hangupButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        dismissPopups();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, FINISH_DELAY);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rc_remote_control_accept) {
            acceptButton.setVisibility(View.GONE);
            hangupButton.setText(R.string.rc_remote_control_hangup);
            statusView.setText(R.string.rc_remote_control_connecting);
            // The screen switches to connecting right away; the connected and disconnected events
            // finish the change.
            RongRemoteControlClient.getInstance().acceptRemoteControl(targetId);
        } else if (id == R.id.rc_remote_control_hangup) {
            hangup();
        } else if (id == R.id.rc_remote_control_menu) {
            showOperationPopup();
        }
    }

    private void hangup() {
        // After the end the button just closes the screen.
        if (ended) {
            finish();
            return;
        }
        // With no session in the client there is nothing to hang up, so the screen closes without
        // calling the client.
        if (RongRemoteControlClient.getInstance().getRemoteControlSession() == null) {
            finish();
            return;
        }
        // The screen stays open here; it closes through the disconnected event and showEnded.
        RongRemoteControlClient.getInstance().hangupRemoteControl(targetId);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only after the end; before that it hangs up like the button.
        if (ended) {
            super.onBackPressed();
            return;
        }
        hangup();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending ticker and the delayed finish so nothing runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        dismissPopups();
        // Clears the listener only if it is still this activity, so a newer screen that registered
        // itself keeps receiving events.
        if (RongRemoteControlProxy.getInstance().getRemoteControlListener() == this) {
            RongRemoteControlProxy.getInstance().setRemoteControlListener(null);
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- listener

    @Override
    public void onRemoteControlOutgoing(RongRemoteControlSession session) {
        lastSession = session;
        statusView.setText(R.string.rc_remote_control_outgoing);
    }

    @Override
    public void onRemoteControlledRinging(String userId) {
        // Ringing can arrive late; it must not overwrite the connected or ended status.
        if (!ended && !connected) {
            statusView.setText(R.string.rc_remote_control_ringing);
        }
    }

    @Override
    public void onRemoteControlAccept(RongRemoteControlSession session) {
        lastSession = session;
        acceptButton.setVisibility(View.GONE);
        hangupButton.setText(R.string.rc_remote_control_hangup);
        statusView.setText(R.string.rc_remote_control_connecting);
    }

    @Override
    public void onRemoteControlConnected(RongRemoteControlSession session) {
        lastSession = session;
        connected = true;
        // A session that is already active keeps its real start time, so a resumed screen counts
        // from then rather than from now.
        activeTime = session.getActiveTime() > 0 ? session.getActiveTime() : System.currentTimeMillis();
        statusView.setText(R.string.rc_remote_control_connected);
        callingContainer.setVisibility(View.GONE);
        desktopContainer.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        hangupButton.setText(R.string.rc_remote_control_hangup);
        // Removing first keeps repeated connect events from running two tickers at once.
        handler.removeCallbacks(durationTicker);
        handler.post(durationTicker);
    }

    @Override
    public void onRemoteControlDisconnected(RongRemoteControlSession session, RongRemoteControlCommon.DisconnectedReason reason) {
        // Only the first disconnect is handled, so exactly one summary is inserted and one finish
        // is scheduled.
        if (ended) {
            return;
        }
        if (session != null) {
            lastSession = session;
        }
        // A session that never connected records 0; one connected 90 seconds ago records 90,000
        // ms, stored as "90" in the summary.
        long duration = connected ? System.currentTimeMillis() - activeTime : 0;
        connected = false;
        callingContainer.setVisibility(View.VISIBLE);
        desktopContainer.setVisibility(View.GONE);
        statusView.setText(getReasonText(reason));
        insertSummary(reason, duration);
        showEnded();
    }

    @Override
    public void onError(RongRemoteControlCommon.ErrorCode errorCode) {
        RLog.e(TAG, "onError " + errorCode);
    }

    // ---------------------------------------------------------------- desktop

    private RemoteDesktopJni getDesktop() {
        // Before the client exists there is no engine object to look up.
        if (RongRemoteControlClient.objectMap == null) {
            return null;
        }
        Object jni = RongRemoteControlClient.objectMap.get("remote_desktop_jni");
        return jni instanceof RemoteDesktopJni ? (RemoteDesktopJni) jni : null;
    }

    private void updateDesktopInfo() {
        RemoteDesktopJni jni = getDesktop();
        String address = jni != null ? jni.getAddress() : null;
        // The engine's own address wins; the session's media address is used only when the engine
        // has none.
        if (address == null && lastSession != null) {
            address = lastSession.getMediaAddress();
        }
        // Missing session or platform shows an empty platform rather than failing.
        String platform = lastSession != null && lastSession.getPlatform() != null ? lastSession.getPlatform().getName() : "";
        desktopInfoView.setText(getString(R.string.rc_remote_control_desktop_info,
                address == null ? "" : address, platform, jni != null ? jni.getFrameCount() : 0));
    }

    private void showOperationPopup() {
        // Each popup is created once on first use and reused afterwards.
        if (operationPopup == null) {
            operationPopup = new OperationXmlPopup(this);
            operationPopup.setOnSubViewClickListener(new OnSubViewClickListener() {
                @Override
                public void onSubViewClick(Object sender, View subView) {
                    // The menu closes before acting, so the chosen popup or the hangup replaces
                    // it.
                    operationPopup.dismiss();
                    int id = subView.getId();
                    if (id == R.id.btn_session) {
                        showConversationPopup();
                    } else if (id == R.id.btn_motion) {
                        showMotionPopup();
                    } else if (id == R.id.btn_disconnect) {
                        hangup();
                    }
                }
            });
        }
        operationPopup.show(getWindow().getDecorView());
    }

    private void showConversationPopup() {
        RemoteDesktopJni jni = getDesktop();
        // Without an engine an empty list is shown instead of failing.
        UserItem[] users = jni != null ? jni.getUserList() : new UserItem[0];
        if (conversationPopup == null) {
            conversationPopup = new ConversationPopup(this);
            conversationPopup.setOnSubViewClickListener(new OnSubViewClickListener() {
                @Override
                public void onSubViewClick(Object sender, View subView) {
                    conversationPopup.dismiss();
                }
            });
        }
        // Data is set on every opening, so the list is fresh even when the popup is reused.
        conversationPopup.setData(users, 0);
        conversationPopup.show(getWindow().getDecorView());
    }

    private void showMotionPopup() {
        if (motionPopup == null) {
            motionPopup = new MotionPopup(this);
            motionPopup.setOnSubViewClickListener(new OnSubViewClickListener() {
                @Override
                public void onSubViewClick(Object sender, View subView) {
                    motionPopup.dismiss();
                }
            });
        }
        motionPopup.show(getWindow().getDecorView());
    }

    private void dismissPopups() {
        if (operationPopup != null && operationPopup.isShowing()) {
            operationPopup.dismiss();
        }
        if (conversationPopup != null && conversationPopup.isShowing()) {
            conversationPopup.dismiss();
        }
        if (motionPopup != null && motionPopup.isShowing()) {
            motionPopup.dismiss();
        }
    }

    // ---------------------------------------------------------------- summary

    /**
     * Writes the end notice into the private conversation: "MO" (right side) when this side
     * asked for control, "MT" (left side) when the peer invited.
     */
    private void insertSummary(RongRemoteControlCommon.DisconnectedReason reason, long duration) {
        // Nothing is written without a reason or a conversation, but the caller still ends the
        // screen.
        if (reason == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        RemoteControlSummaryMessage summary = new RemoteControlSummaryMessage();
        summary.setReason(reason);
        summary.setControlType(controlType);
        // Milliseconds are cut to whole seconds: 90,500 ms becomes "90".
        summary.setDuration(String.valueOf(duration / 1000));
        // The stored time is the local clock minus the IM client's getDeltaTime.
        long sentTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
        if (controlAction == RongRemoteControlCommon.ControlAction.ACTION_OUTGOING_CONTROL) {
            summary.setDirection("MO");
            RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId,
                    Message.SentStatus.SENT, summary, sentTime, null);
        } else {
            summary.setDirection("MT");
            // The peer is both the conversation and the sender, so the notice shows on its side.
            RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, targetId, targetId,
                    new Message.ReceivedStatus(1), summary, sentTime, null);
        }
    }

    private String getReasonText(RongRemoteControlCommon.DisconnectedReason reason) {
        if (reason == null) {
            // A missing reason gets the same text as an unknown one.
            return getString(R.string.rc_remote_contro_terminalted);
        }
        switch (reason) {
            case CANCEL:
                return getString(R.string.rc_remote_control_mo_cancel);
            case REJECT:
                return getString(R.string.rc_remote_control_mo_reject);
            case NO_RESPONSE:
            // BUSY_LINE shares the no-response text on this side, while REMOTE_BUSY_LINE has its
            // own.
            case BUSY_LINE:
                return getString(R.string.rc_remote_control_mo_no_response);
            case REMOTE_CANCEL:
                return getString(R.string.rc_remote_contro_mt_cancel);
            case REMOTE_REJECT:
                return getString(R.string.rc_remote_contro_mt_reject);
            case REMOTE_NO_RESPONSE:
                return getString(R.string.rc_remote_contro_mt_no_response);
            case REMOTE_BUSY_LINE:
                return getString(R.string.rc_remote_contro_mt_busy);
            case OTHER_DEVICE_HAD_ACCEPTED:
                return getString(R.string.rc_remote_control_other);
            case DESKTOP_CONNECT_FAILED:
                return getString(R.string.rc_remote_control_desktop_failed);
            case NETWORK_ERROR:
            case REMOTE_NETWORK_ERROR:
                return getString(R.string.rc_remote_control_network_error);
            default:
                return getString(R.string.rc_remote_contro_terminalted);
        }
    }

    private static String formatDuration(long millis) {
        // Negative inputs become 0, so a clock that moved backwards shows "00:00".
        long seconds = Math.max(0, millis / 1000);
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        // 3,725,000 ms is 3,725 seconds, shown as "1:02:05"; 65,000 ms has no hours and shows as
        // "01:05".
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }
}
