/*
 * Robolectric tests of the remote-control screens and sessions: an outgoing request, an accepted,
 * rejected or ignored invitation, hang-ups, timeouts, a busy second request and the menu popups.
 * Before each test the stores and the RongIMClient are reset, and the client connects as u001.
 * After each test any session still open is hung up, because RongRemoteControlClient is a shared
 * singleton. Peers act by delivering Rong messages into their private chat. Tests read the screen
 * through rc_remote_control_status and read the end notices as RemoteControlSummaryMessage from
 * chat history.
 */
package io.rong.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.edu.evlario.nbc.Screen;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RemoteControlAcceptMessage;
import io.rong.message.RemoteControlCofigMessage;
import io.rong.message.RemoteControlHangupMessage;
import io.rong.message.RemoteControlInviteMessage;
import io.rong.message.RemoteControlRingingMessage;
import io.rong.message.RemoteControlSummaryMessage;
import io.rong.plugin.RemoteControlPlugin;
import io.rong.remotecontrol.R;
import stubstore.MessageStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    @Before
    public void loggedIn() {
        // Both stores and the client are reset before init and connect, and the main looper is
        // idled so the connection's queued callbacks run before the test starts.
        Store.reset();
        MessageStore.reset();
        RongIMClient.resetForTests();
        RongIMClient.init(RuntimeEnvironment.getApplication());
        RongIMClient.connect("u001", null);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void endLeftSession() {
        // Hangs up a session a test left open, then polls up to 50 × 20 ms (about 1 s) until it
        // clears.
        RongRemoteControlSession left = RongRemoteControlClient.getInstance().getRemoteControlSession();
        if (left != null) {
            RongRemoteControlClient.getInstance().hangupRemoteControl(left.getTargetId());
            for (int i = 0; i < 50 && RongRemoteControlClient.getInstance().getRemoteControlSession() != null; i++) sleep();
        }
    }

    /** The intent the "+" panel entry of a private chat with the target starts. */
    private static Intent askIntent(String target) {
        // The same action and extras the plugin uses for an outgoing request. Setting the package
        // keeps the intent inside this app.
        Intent intent = new Intent(RemoteControlPlugin.ACTION_REMOTE_CONTROL);
        intent.putExtra("remote_target_id", target);
        intent.putExtra("remote_control_action", RongRemoteControlCommon.ControlAction.ACTION_OUTGOING_CONTROL.getName());
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    private static Screen askToControl(String target) {
        return new Screen().start(askIntent(target)).waitFor(200);
    }

    private static Screen invitedBy(String peer, String sessionId) {
        // Delivers the invite from the peer, then polls up to 50 times, idling the looper and
        // sleeping 20 ms, until the ringing activity is started.
        RemoteControlInviteMessage invite = new RemoteControlInviteMessage();
        invite.setSessionId(sessionId);
        MessageStore.deliver(Conversation.ConversationType.PRIVATE, peer, peer, invite);
        Intent rings = null;
        for (int i = 0; i < 50 && rings == null; i++) {
            ShadowLooper.idleMainLooper();
            rings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (rings == null) sleep();
        }
        assertNotNull("the invitation rings", rings);
        return new Screen().start(rings).waitFor(200);
    }

    private static void sleep() {
        // Turns an interrupt into a test failure instead of ignoring it.
        try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    private static String sessionId() {
        // Requires an open session; it throws if getRemoteControlSession returns null.
        return RongRemoteControlClient.getInstance().getRemoteControlSession().getSessionId();
    }

    private static void peer(Screen screen, String peer, MessageContent content) {
        MessageStore.deliver(Conversation.ConversationType.PRIVATE, peer, peer, content);
        // Waits 300 ms so the screen can react to the delivered message.
        screen.waitFor(300);
    }

    private static RemoteControlCofigMessage config(String sessionId) {
        // The session id ties this config to one session. The media address, id and platform are
        // the connection details the connected state is reached with.
        RemoteControlCofigMessage config = new RemoteControlCofigMessage();
        config.setSessionId(sessionId);
        config.setMediaAddress("10.0.0.5:5000");
        config.setMediaId("m1");
        config.setPlatform(RongRemoteControlCommon.Platform.WINDOWS);
        return config;
    }

    private static String status(Screen screen) {
        return ((android.widget.TextView) screen.view("rc_remote_control_status")).getText().toString();
    }

    private static List<Message> chat(String peer) {
        // The conversation's messages as history returns them, up to 20.
        return MessageStore.get().history(Conversation.ConversationType.PRIVATE, peer, -1, 20);
    }

    private static <T extends MessageContent> T last(String peer, Class<T> type) {
        for (Message m : chat(peer)) {
            // Returns the first message of that type, in history order.
            if (type.isInstance(m.getContent())) return type.cast(m.getContent());
        }
        throw new AssertionError("no " + type.getSimpleName() + " with " + peer + " in " + chat(peer));
    }

    private static Screen connectedTo(String peer) {
        // Request, peer accept, then config: after these three steps the screen shows 已连接远程桌面.
        Screen screen = askToControl(peer);
        String sid = sessionId();
        RemoteControlAcceptMessage accept = new RemoteControlAcceptMessage();
        accept.setSessionId(sid);
        peer(screen, peer, accept);
        peer(screen, peer, config(sid));
        return screen;
    }

    @Test
    public void askingToControlConnectsWhenThePeerAcceptsAndHangingUpLeavesTheEndNotice() {
        Screen screen = askToControl("u002");
        // The outgoing status moves from requesting, through ringing and accepted, to connected,
        // and the session records an active time once connected.
        assertEquals("正在请求控制对方桌面…", status(screen));

        RemoteControlRingingMessage ringing = new RemoteControlRingingMessage();
        ringing.setSessionId(sessionId());
        peer(screen, "u002", ringing);
        assertEquals("对方已收到请求，等待对方接受…", status(screen));

        RemoteControlAcceptMessage accept = new RemoteControlAcceptMessage();
        accept.setSessionId(sessionId());
        peer(screen, "u002", accept);
        assertEquals("正在连接远程桌面…", status(screen));

        peer(screen, "u002", config(sessionId()));
        assertEquals("已连接远程桌面", status(screen));
        assertTrue(RongRemoteControlClient.getInstance().getRemoteControlSession().getActiveTime() > 0);

        // Hanging up leaves a HANGUP notice marked MO and clears the session.
        screen.click("rc_remote_control_hangup").waitFor(300);
        RemoteControlSummaryMessage notice = last("u002", RemoteControlSummaryMessage.class);
        assertEquals(RongRemoteControlCommon.DisconnectedReason.HANGUP, notice.getReason());
        assertEquals("MO", notice.getDirection());
        assertEquals(null, RongRemoteControlClient.getInstance().getRemoteControlSession());
    }

    @Test
    public void anAcceptedInvitationConnectsAndThePeersHangupEndsIt() {
        // The incoming side: accepting and then receiving the config connects. The peer's hang-up
        // ends it with a notice marked MT.
        Screen screen = invitedBy("u003", "u003;;;42");
        assertEquals("邀请你远程控制其桌面", status(screen));

        screen.click("rc_remote_control_accept").waitFor(300);
        assertEquals("正在连接远程桌面…", status(screen));
        peer(screen, "u003", config("u003;;;42"));
        assertEquals("已连接远程桌面", status(screen));

        RemoteControlHangupMessage hangup = new RemoteControlHangupMessage();
        hangup.setSessionId("u003;;;42");
        hangup.setHangupReason(RongRemoteControlCommon.DisconnectedReason.HANGUP);
        peer(screen, "u003", hangup);
        assertEquals("远程控制已结束", status(screen));
        assertEquals("MT", last("u003", RemoteControlSummaryMessage.class).getDirection());
    }

    @Test
    public void rejectingAnInvitationAnswersOthersBusyAndEndsWithReject() {
        Screen screen = invitedBy("u003", "u003;;;7");
        // A second invite while one is ringing keeps the first session and starts no new screen.
        RemoteControlInviteMessage other = new RemoteControlInviteMessage();
        other.setSessionId("u004;;;8");
        peer(screen, "u004", other);
        assertEquals("u003;;;7", sessionId());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("邀请你远程控制其桌面", status(screen));

        // Rejecting ends the session with a REJECT notice.
        screen.click("拒绝").waitFor(300);
        assertEquals("已拒绝", status(screen));
        assertEquals(RongRemoteControlCommon.DisconnectedReason.REJECT, last("u003", RemoteControlSummaryMessage.class).getReason());
    }

    @Test
    public void cancellingAndThePeersRejectEndWithTheirReasonsAndTheNoticeAsksAgain() {
        Screen screen = askToControl("u002");
        // Cancelling leaves a CANCEL notice; the test then waits 1.7 s before asking again.
        screen.click("取消").waitFor(300);
        assertEquals("已取消", status(screen));
        assertEquals(RongRemoteControlCommon.DisconnectedReason.CANCEL, last("u002", RemoteControlSummaryMessage.class).getReason());
        screen.waitFor(1700);

        screen = askToControl("u002");
        // A peer's REJECT hang-up is recorded locally as REMOTE_REJECT.
        RemoteControlHangupMessage reject = new RemoteControlHangupMessage();
        reject.setSessionId(sessionId());
        reject.setHangupReason(RongRemoteControlCommon.DisconnectedReason.REJECT);
        peer(screen, "u002", reject);
        assertEquals("对方已拒绝", status(screen));
        RemoteControlSummaryMessage notice = last("u002", RemoteControlSummaryMessage.class);
        assertEquals(RongRemoteControlCommon.DisconnectedReason.REMOTE_REJECT, notice.getReason());
        screen.waitFor(1700);

        // Finds the message row holding that exact notice object, falling back to the first row.
        Message row = chat("u002").get(0);
        for (Message m : chat("u002")) if (m.getContent() == notice) row = m;
        FrameLayout parent = new FrameLayout(screen.activity());
        RemoteControlEndMessageItemProvider provider = new RemoteControlEndMessageItemProvider();
        // Clicking the end notice starts a new request intent for the same peer.
        provider.onItemClick(provider.newView(screen.activity(), parent), 0, notice, UIMessage.obtain(row));
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemoteControlPlugin.ACTION_REMOTE_CONTROL, again.getAction());
        assertEquals("u002", again.getStringExtra("remote_target_id"));
    }

    @Test
    public void aSecondRequestDuringASessionLeavesTheSessionScreenItsEvents() {
        Screen screen = connectedTo("u002");
        String sid = sessionId();
        // A request to u003 during the u002 session only shows a busy status. The session screen
        // stays on top and still handles u002's hang-up, marked MO.
        screen.start(askIntent("u003")).waitFor(200);
        assertEquals("正在进行其他远程控制", status(screen));
        screen.waitFor(1700);
        assertTrue(screen.activity() instanceof RongRemoteControlActivity);

        RemoteControlHangupMessage hangup = new RemoteControlHangupMessage();
        hangup.setSessionId(sid);
        hangup.setHangupReason(RongRemoteControlCommon.DisconnectedReason.HANGUP);
        peer(screen, "u002", hangup);
        assertEquals("远程控制已结束", status(screen));
        assertEquals("MO", last("u002", RemoteControlSummaryMessage.class).getDirection());
    }

    @Test
    public void anInvitationWithTheListenerClearedRingsNoScreen() {
        // With the listener cleared, an invite starts no activity within 15 rounds of 20 ms. The
        // finally block restores the client's own listener so later tests ring again.
        RongRemoteControlClient.setReceivedRemoteControlListener(null);
        try {
            RemoteControlInviteMessage invite = new RemoteControlInviteMessage();
            invite.setSessionId("u003;;;5");
            MessageStore.deliver(Conversation.ConversationType.PRIVATE, "u003", "u003", invite);
            for (int i = 0; i < 15; i++) { ShadowLooper.idleMainLooper(); sleep(); }
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            RongRemoteControlClient.setReceivedRemoteControlListener(RongRemoteControlClient.getInstance()::startRemoteControlActivity);
        }
    }

    /** Runs the armed 60 s timeout now instead of waiting for it. */
    private static void sixtySecondsPass(Screen screen) throws Exception {
        // Reaches the manager's private timerTasks map by reflection, takes the task stored under
        // u001 and runs it on the test thread.
        java.lang.reflect.Field tasks = RongRemoteControlManager.class.getDeclaredField("timerTasks");
        tasks.setAccessible(true);
        java.util.TimerTask task = ((java.util.Map<String, java.util.TimerTask>) tasks.get(RongRemoteControlManager.getInstance())).get("u001");
        assertNotNull("a timeout is armed", task);
        task.run();
        screen.waitFor(300);
    }

    @Test
    public void unansweredRequestsAndInvitationsTimeOut() throws Exception {
        // An unanswered request ends as REMOTE_NO_RESPONSE and clears the session; an unanswered
        // invitation ends as NO_RESPONSE.
        Screen screen = askToControl("u002");
        sixtySecondsPass(screen);
        assertEquals("对方无应答", status(screen));
        assertEquals(RongRemoteControlCommon.DisconnectedReason.REMOTE_NO_RESPONSE, last("u002", RemoteControlSummaryMessage.class).getReason());
        assertEquals(null, RongRemoteControlClient.getInstance().getRemoteControlSession());
        screen.waitFor(1700);

        screen = invitedBy("u003", "u003;;;9");
        sixtySecondsPass(screen);
        assertEquals("未接听", status(screen));
        assertEquals(RongRemoteControlCommon.DisconnectedReason.NO_RESPONSE, last("u003", RemoteControlSummaryMessage.class).getReason());
    }

    @Test
    public void theMenuOpensTheOperationAndMotionPopups() {
        Screen screen = connectedTo("u002");
        // The menu shows the operations popup. Its motion button replaces it with a motion popup,
        // which its close button dismisses.
        screen.click("rc_remote_control_menu");
        PopupWindow operations = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(operations.isShowing());

        operations.getContentView().findViewById(R.id.btn_motion).performClick();
        PopupWindow motion = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(motion != operations && motion.isShowing() && !operations.isShowing());
        motion.getContentView().findViewById(R.id.btnClose).performClick();
        assertTrue(!motion.isShowing());

        screen.click("rc_remote_control_menu");
        // The session entry opens a list of conversations.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_session).performClick();
        PopupWindow sessions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sessions.isShowing());

        // A tap on the second row's name, outside its radio button, picks that row.
        ListView list = sessions.getContentView().findViewById(R.id.remote_conversation_listview);
        // Idles the looper so the list lays out its rows before getChildAt is used.
        ShadowLooper.idleMainLooper();
        Screen.tap(list.getChildAt(1).findViewById(R.id.title1));
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.radio1)).isChecked());
        assertTrue(!((RadioButton) list.getChildAt(0).findViewById(R.id.radio1)).isChecked());
    }
}
