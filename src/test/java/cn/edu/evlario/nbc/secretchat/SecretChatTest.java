/*
 * Drives the secret chat flow: starting a session from a private chat's plug-in, the session list,
 * the wait and quit covers, self-destruct timers and burning, and closing on screen-off. Sessions
 * and messages are pushed through MessageStore's stub calls (request, accept, refuse, peer quit,
 * deliver), after which Screen.settle lets the app react. Timers advance through the main looper's
 * idleFor, without real waiting. Each test starts from reset stores and client, and
 * SecretChatManager must then be initialised again. Helpers find plug-ins and list rows by the
 * joined text of their views.
 */
package cn.edu.evlario.nbc.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static io.rong.imlib.model.Conversation.ConversationType.ENCRYPTED;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import android.widget.GridView;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.secretchat.activity.CreateSecretChatActivity;
import cn.edu.evlario.nbc.secretchat.activity.SecretChatActivity;
import cn.edu.evlario.nbc.secretchat.activity.SecretChatListActivity;
import cn.rongcloud.rce.lib.message.SelfDestructTimeMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.TextMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import stubstore.MessageStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class SecretChatTest {

    /**
     * Order matters: the stores and client are reset first, and init then registers against the
     * reset client so its listener is present in the test.
     */
    @Before
    public void freshServers() {
        Store.reset();
        MessageStore.reset();
        RongIMClient.resetForTests();
        // The reset drops the session listener that the app registered at start: register it again.
        SecretChatManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static Screen logIn(String account) {
        return Screen.launch().logIn(account, "Nbc@2026");
    }

    /**
     * Opens the plug-in panel, then builds each item through the adapter instead of reading
     * laid-out children, so items not yet drawn still match. The first item whose text contains
     * title is clicked with its index as both position and id; none found fails.
     */
    private static void clickPlugin(Screen screen, String title) {
        screen.click("rc_plugin_toggle");
        GridView panel = (GridView) screen.view("rc_ext_plugin_panel");
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            View item = panel.getAdapter().getView(i, null, panel);
            if (textOf(item).contains(title)) {
                panel.performItemClick(item, i, i);
                screen.settle();
                return;
            }
        }
        throw new AssertionError("no plug-in " + title);
    }

    /**
     * Searches only the rows currently laid out. A child's adapter position is the first visible
     * position plus its index, e.g. child 2 with first visible 5 is item 7, whose id is read from
     * the list.
     */
    private static void clickRow(Screen screen, String text) {
        android.widget.ListView list = (android.widget.ListView) screen.view("rc_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                screen.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * A TextView gives its own text; a group joins its descendants' texts in child order with no
     * separator; any other view gives an empty string.
     */
    private static String textOf(View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(textOf(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void privateChatButtonStartsASecretChatThatThePeerAccepts() {
        Screen screen = logIn("zhangwei");
        // The current activity starts the private chat, and settle follows the activity it opens.
        RongIM.getInstance().startPrivateChat(screen.activity(), "u002", "李娜");
        screen.settle();
        clickPlugin(screen, "密聊");
        assertEquals(CreateSecretChatActivity.class, screen.activity().getClass());

        // The peer's acceptance arrives without help here, so waiting 1.5 s in steps lets the
        // create screen hand over to SecretChatActivity with the wait cover gone.
        screen.waitFor(1500);
        assertEquals(SecretChatActivity.class, screen.activity().getClass());
        assertEquals(View.GONE, screen.view("rce_cover_wait").getVisibility());
        assertTrue(screen.texts().toString(), screen.shows("密聊已开启"));

        screen.click("img_timer");
        // The timer dialog's picker is found by depth-first search; value 1 is expected to mean
        // ten seconds, as the checks below show.
        NumberPicker picker = findPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        picker.setValue(1);
        screen.clickInDialog("确定").waitFor(300);
        assertEquals("10秒", ((android.widget.TextView) screen.view("tv_timer")).getText().toString());
        assertTrue(screen.texts().toString(), screen.shows("你设置了阅后即焚时间为10秒"));

        screen.type("rc_edit_text", "只看一次").click("rc_send_toggle");
        assertTrue(screen.shows("只看一次"));
        // A count of 1 gives the newest encrypted message to u002, the one just sent; it must
        // carry destruct and a time of 10.
        MessageContent sent = MessageStore.get().history(ENCRYPTED, "u002", -1, 1).get(0).getContent();
        assertTrue(sent.isDestruct());
        assertEquals(10, sent.getDestructTime());

        // The peer reads it: ten seconds later it burns on this side too.
        DestructionCmdMessage read = new DestructionCmdMessage();
        // The burn command names the sent message by its uid, as the peer's read report.
        read.getBurnMessageUIds().add(MessageStore.get().history(ENCRYPTED, "u002", -1, 1).get(0).getUId());
        MessageStore.deliver(ENCRYPTED, "u002", "u002", read);
        screen.settle();
        // Advancing the main looper's clock 11 s, one past the 10 s timer, lets the burn fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        screen.settle();
        assertFalse(screen.texts().toString(), screen.shows("只看一次"));

        // The plug-in opens the existing secret chat the next time.
        screen.click("img_back");
        clickPlugin(screen, "密聊");
        assertEquals(SecretChatActivity.class, screen.activity().getClass());
    }

    @Test
    public void listShowsTheEmptyPageThenTheSessionUntilTheQuitCoverRemovesIt() {
        Screen screen = logIn("zhangwei");
        screen.start(new Intent(screen.activity(), SecretChatListActivity.class));
        // With no sessions the list shows its empty page.
        assertTrue(screen.shows("还没有密聊会话"));
        screen.click("start_secret_chat");
        assertEquals(CreateSecretChatActivity.class, screen.activity().getClass());
        // Back from the create screen returns to the list.
        screen.back();
        assertEquals(SecretChatListActivity.class, screen.activity().getClass());

        // A request from the peer creates a session, which the list then shows by the peer's name.
        MessageStore.requestEncryptedSession("u002");
        screen.settle();
        assertTrue(screen.texts().toString(), screen.shows("李娜"));
        // A session whose row was removed ends while the list is shown.
        MessageStore.requestEncryptedSession("u003");
        screen.settle();
        // u003's row is removed while its session is still open, and then both peers quit.
        RongIM.getInstance().removeConversation(ENCRYPTED, "u003", null);
        screen.settle();
        MessageStore.peerQuitEncryptedSession("u003");
        MessageStore.peerQuitEncryptedSession("u002");
        screen.settle();
        // No log item under the Event tag may carry a throwable, so quitting a session whose row
        // is gone must not raise.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Event")) {
            assertNull(item.msg, item.throwable);
        }

        clickRow(screen, "李娜");
        assertEquals(SecretChatActivity.class, screen.activity().getClass());
        // The ended session opens with the quit cover shown.
        assertEquals(View.VISIBLE, screen.view("rce_cover_quit").getVisibility());
        assertTrue(screen.texts().toString(), screen.shows("密聊已结束"));
        // Clicking the cover returns to the list, from which the ended session is gone.
        screen.click("rce_cover_quit");
        assertEquals(SecretChatListActivity.class, screen.activity().getClass());
        assertFalse(screen.texts().toString(), screen.shows("李娜"));
    }

    @Test
    public void waitCoverUntilAcceptedThenPeerTimerAndBurnThenQuitCover() {
        Screen screen = logIn("zhangwei");
        // Automatic answering is off, so the wait cover stays until acceptance is delivered by
        // hand.
        MessageStore.get().setAutoAnswerEncryptedSessions(false, 0);
        RongIMClient.getInstance().startEncryptedSession("u002");
        RongIM.getInstance().startConversation(screen.activity(), ENCRYPTED, "u002", "李娜");
        screen.settle();
        assertEquals(SecretChatActivity.class, screen.activity().getClass());
        assertEquals(View.VISIBLE, screen.view("rce_cover_wait").getVisibility());
        // The peer's acceptance must hide the wait cover.
        MessageStore.acceptEncryptedSession("u002");
        screen.settle();
        assertEquals(View.GONE, screen.view("rce_cover_wait").getVisibility());

        screen.waitFor(100);
        // The peer sets 60 seconds, which the timer label and the notice show as one minute.
        MessageStore.deliver(ENCRYPTED, "u002", "u002", SelfDestructTimeMessage.obtain(60, "u002"));
        screen.settle();
        assertEquals("1分钟", ((TextView) screen.view("tv_timer")).getText().toString());
        assertTrue(screen.texts().toString(), screen.shows("对方设置了阅后即焚时间为1分钟"));

        TextMessage burn = TextMessage.obtain("看完就烧");
        burn.setDestruct(true);
        burn.setDestructTime(5);
        // A received burn message of 5 s; advancing the clock 6 s below must remove it.
        MessageStore.deliver(ENCRYPTED, "u002", "u002", burn);
        screen.settle();
        assertTrue(screen.shows("看完就烧"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.settle();
        assertFalse(screen.texts().toString(), screen.shows("看完就烧"));

        // The peer quitting must show the quit cover.
        MessageStore.peerQuitEncryptedSession("u002");
        screen.settle();
        assertEquals(View.VISIBLE, screen.view("rce_cover_quit").getVisibility());
        assertTrue(screen.shows("密聊已结束"));

        // The screen turning off closes every secret screen down to the first one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // settle drops the finishing activities, so MainActivity ends on top.
        screen.settle();
        assertEquals(MainActivity.class, screen.activity().getClass());
    }

    @Test
    public void thePickerHeedsOnlyTheChosenPersonWhoseOwnRequestOpensTheChat() {
        Screen screen = logIn("zhangwei");
        MessageStore.get().setAutoAnswerEncryptedSessions(false, 0);
        // An earlier outgoing request to u003 is left pending.
        RongIMClient.getInstance().startEncryptedSession("u003");
        // Opens the picker as a private chat would, aimed at u002, and it shows the waiting
        // dialog.
        screen.start(new Intent(screen.activity(), CreateSecretChatActivity.class)
                .setAction(CreateSecretChatActivity.FROM_PRIVATE_CHAT_ACTION).putExtra("targetId", "u002")).waitFor(300);
        assertTrue(screen.dialogTexts().toString(), screen.dialogTexts().contains("正在等待对方接受密聊邀请…"));
        // An earlier request to somebody else is refused meanwhile: the wait for 李娜 goes on.
        MessageStore.refuseEncryptedSession("u003");
        screen.settle();
        // The refusal from u003 must leave the waiting dialog shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 李娜 asks for a session at the same time: the picker opens it.
        MessageStore.requestEncryptedSession("u002");
        screen.settle();
        assertEquals(SecretChatActivity.class, screen.activity().getClass());
        // The opened chat is the one for u002, passed as targetId.
        assertEquals("u002", screen.activity().getIntent().getStringExtra("targetId"));
    }

    @Test
    public void aHiddenSecretChatLeavesAnotherConversationsBurnMessageUnread() {
        Screen screen = logIn("zhangwei");
        // Two peers request sessions; u002's chat opens first and the list is started above it.
        MessageStore.requestEncryptedSession("u002");
        MessageStore.requestEncryptedSession("u003");
        RongIM.getInstance().startConversation(screen.activity(), ENCRYPTED, "u002", "李娜");
        screen.settle();
        screen.start(new Intent(screen.activity(), SecretChatListActivity.class));
        TextMessage burn = TextMessage.obtain("给王强的");
        burn.setDestruct(true);
        burn.setDestructTime(5);
        // A burn message for u003 arrives while u002's chat lies hidden under the list.
        MessageStore.deliver(ENCRYPTED, "u003", "u003", burn);
        // Back returns to u002's secret chat.
        screen.settle().back();
        assertEquals(SecretChatActivity.class, screen.activity().getClass());
        // A read time of 0 on u003's newest message means the hidden chat did not mark another
        // conversation's message read.
        assertEquals(0, MessageStore.get().history(ENCRYPTED, "u003", -1, 1).get(0).getReadTime());
    }

    /**
     * Depth-first search returning the first NumberPicker under v, or null when there is none.
     */
    private static NumberPicker findPicker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = findPicker(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
