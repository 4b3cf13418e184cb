/*
 * Exercises chat screens after logging in a fixed test account, injecting messages with
 * MessageStore.deliver, typing state with MessageStore.typing, and group state by setting fields
 * on Store.get().group(...). Helpers wrap repeated gestures: menu long-presses a shown text and
 * picks a menu item, send types into the input and taps send, edit reads the input, and latest
 * reads a conversation's last stored message. Checks go by shown texts, activity class, clipboard,
 * stored messages and view visibility, with settle or waitFor giving the UI time to react after
 * each injection or tap.
 */
package cn.edu.evlario.nbc.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evlario.nbc.FreshServers;
import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.reference.ReferenceMessage;
import cn.edu.evlario.nbc.ui.forward.ForwardActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardConst;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import stubstore.MessageStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;
    @Rule
    public final FreshServers servers = new FreshServers();

    private static Screen logIn() {
        return Screen.launch().logIn("zhangwei", "Nbc@2026");
    }

    /** Long-presses the message and picks the item of its menu. */
    private static Screen menu(Screen s, String text, String item) {
        s.shownText(text).performLongClick();
        // settle lets the long-press menu appear before an item is picked; the 300 ms wait lets
        // the picked action finish.
        return s.settle().pickInDialog(item).waitFor(300);
    }

    private static String edit(Screen s) {
        return ((EditText) s.view("rc_edit_text")).getText().toString();
    }

    private static Screen send(Screen s, String text) {
        // The fixed 300 ms wait lets the sent message reach the list before callers check it.
        return s.type("rc_edit_text", text).click("rc_send_toggle").waitFor(300);
    }

    private static Object latest(Conversation.ConversationType type, String id) {
        // Returns the store's last message as Object, so callers test its kind with instanceof.
        return MessageStore.get().conversation(type, id).getLatestMessage();
    }

    @Test
    public void listShowsTheReceivedMessageWithItsUnreadCountAndOpensTheChat() {
        Screen s = logIn();
        // Arguments are type, conversation id and sender id; in a private chat the conversation id
        // is the sender's.
        MessageStore.deliver(PRIVATE, "u003", "u003", TextMessage.obtain("你好张伟"));
        s.waitFor(800);
        // Expects the sender's name, the text and an unread count of "1" among shown texts, which
        // are passed as the failure message.
        assertTrue(s.texts().toString(), s.texts().containsAll(java.util.Arrays.asList("王强", "你好张伟", "1")));

        ListView list = (ListView) s.view("rc_list");
        // The first data row comes after any header views, so the header count serves as child
        // index, position and id.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, row);
        s.waitFor(800);
        assertEquals(ChatActivity.class, s.activity().getClass());
        assertTrue(s.texts().toString(), s.shows("王强") && s.shows("你好张伟"));

        s.back().waitFor(500);
        assertTrue(s.shows("你好张伟"));
        // After returning from the chat, the unread "1" must be gone from the list.
        assertTrue("unread cleared: " + s.texts(), !s.texts().contains("1"));
    }

    @Test
    public void sendAndReceiveTextThenCopyQuoteAndZoom() {
        Screen s = logIn().openChat("private", "u002", "李娜");
        send(s, "下午开会");
        assertTrue(s.shows("下午开会"));
        // Sending must clear the input.
        assertEquals("", edit(s));
        MessageStore.deliver(PRIVATE, "u002", "u002", TextMessage.obtain("好的，几点"));
        s.waitFor(300);
        assertTrue(s.shows("好的，几点"));

        menu(s, "好的，几点", "复制");
        ClipboardManager clip = (ClipboardManager) s.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("好的，几点", clip.getText().toString());

        menu(s, "好的，几点", "引用");
        send(s, "三点");
        // Sending after picking the quote item must store a ReferenceMessage, not a plain text.
        assertTrue(latest(PRIVATE, "u002") instanceof ReferenceMessage);
        assertTrue(s.texts().toString(), s.shows("三点"));

        // Two clicks in a row on the same message must open MessageZoomActivity.
        s.shownText("下午开会").performClick();
        s.shownText("下午开会").performClick();
        s.settle();
        assertEquals(MessageZoomActivity.class, s.activity().getClass());
        assertTrue(s.shows("下午开会"));
    }

    @Test
    public void aNewLoginInTheSameRunKeepsOneForwardAndOneCopyInTheMenu() {
        Screen s = logIn();
        s.start(new Intent(s.activity(), cn.edu.evlario.nbc.ui.me.SettingActivity.class));
        // Logs out through settings and confirms, so the next login runs in the same process.
        s.click("tv_exit").clickInDialog("确定").waitFor(500);
        s.logIn("zhangwei", "Nbc@2026").openChat("private", "u002", "李娜");
        MessageStore.deliver(PRIVATE, "u002", "u002", TextMessage.obtain("好的"));
        menu(s.waitFor(300), "好的", "引用");
        send(s, "三点");
        s.shownText("三点").performLongClick();
        java.util.List<String> items = s.settle().menuItems();
        // After the second login, the long-press menu must hold exactly one entry of each item,
        // not one per login.
        assertEquals(items.toString(), 1, java.util.Collections.frequency(items, "转发"));
        assertEquals(items.toString(), 1, java.util.Collections.frequency(items, "复制"));
    }

    @Test
    public void recalledTextCanBeEditedAgain() {
        Screen s = logIn().openChat("private", "u002", "李娜");
        send(s, "发错了");
        menu(s, "发错了", "撤回");
        // A recall replaces the latest stored message with a RecallNotificationMessage and removes
        // the text from the list.
        assertTrue(latest(PRIVATE, "u002") instanceof io.rong.message.RecallNotificationMessage);
        assertTrue(s.texts().toString(), !s.texts().contains("发错了"));
        TextView notice = null;
        for (String t : s.texts()) {
            // Finds the recall notice by the suffix of its text; the last matching text wins.
            if (t.endsWith("重新编辑")) notice = s.shownText(t);
        }
        assertTrue(s.texts().toString(), notice != null);
        android.text.Spanned text = (android.text.Spanned) notice.getText();
        // Calls the first ClickableSpan directly, which must put the recalled text back into the
        // input; this throws if the notice has no span.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(notice);
        s.settle();
        assertEquals("发错了", edit(s));
    }

    @Test
    public void forwardSendsTheMessageToThePickedConversation() {
        Screen s = logIn();
        // The group gets a message first so that it appears among the forward targets.
        MessageStore.deliver(GROUP, "g01", "u003", TextMessage.obtain("大家好"));
        s.openChat("private", "u002", "李娜");
        MessageStore.deliver(PRIVATE, "u002", "u002", TextMessage.obtain("周五放假"));
        s.waitFor(300);
        menu(s, "周五放假", "转发");
        assertEquals(ForwardActivity.class, s.activity().getClass());
        // The target is picked by its shown name and confirmed, which must return to the chat.
        s.click("教务工作群").clickInDialog("确定").waitFor(300);
        assertEquals(ChatActivity.class, s.activity().getClass());
        assertEquals("周五放假", ((TextMessage) MessageStore.get().conversation(GROUP, "g01").getLatestMessage()).getContent());

        // The action that the picture screens use: with no message it closes, with one it lists the chats.
        Intent forward = new Intent("cn.rongcloud.action.Forward").setPackage("cn.edu.evlario.nbc");
        s.start(forward);
        // Without a message in the intent, the action shows a toast and leaves the chat in front.
        assertEquals("没有可转发的消息", ShadowToast.getTextOfLatestToast());
        assertEquals(ChatActivity.class, s.activity().getClass());
        // With SINGLE_FORWARD and a message attached, the same action opens ForwardActivity
        // listing both conversations.
        s.start(forward.putExtra(ForwardConst.SINGLE_FORWARD, true).putExtra(ForwardConst.FORWARD_MESSAGE,
                io.rong.imlib.model.Message.obtain("u002", PRIVATE, TextMessage.obtain("周五放假"))));
        assertEquals(ForwardActivity.class, s.activity().getClass());
        assertTrue(s.shows("李娜") && s.shows("教务工作群"));
    }

    @Test
    public void aMessageThatIsNotStoredShowsNoRowInTheOpenChat() {
        Screen s = logIn().openChat("private", "u002", "李娜");
        // A message kind the chat cannot show is delivered before the text; the list must show the
        // text but no placeholder row for it.
        MessageStore.deliver(PRIVATE, "u002", "u002", new io.rong.message.RemoteControlRingingMessage());
        MessageStore.deliver(PRIVATE, "u002", "u002", TextMessage.obtain("在吗"));
        s.waitFor(500);
        assertTrue(s.texts().toString(), s.shows("在吗") && !s.shows("当前版本暂不支持查看此消息"));
    }

    @Test
    public void privateChatHasVoiceInputAndKeepsItsTitleAfterTheDetailScreen() {
        Screen s = logIn().openChat("private", "u002", "李娜");
        android.app.Activity chat = s.activity();
        // A content type starts the typing notice, and a null type ends it.
        MessageStore.typing(Conversation.ConversationType.PRIVATE, "u002", "u002", "RC:TxtMsg");
        assertTrue(s.settle().shows("对方正在输入…"));
        MessageStore.typing(Conversation.ConversationType.PRIVATE, "u002", "u002", null);
        assertTrue(!s.settle().shows("对方正在输入…"));
        assertTrue(s.click("rc_plugin_toggle").shows("语音输入"));
        s.click("imgbtn_chat_option");
        android.app.Activity detail = s.activity();
        assertEquals(PrivateChatDetailActivity.class, detail.getClass());
        // The request that the chat started for a result is captured, and after going back the
        // detail screen's result code and intent are handed to the chat by hand.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        s.back();
        shadowOf(chat).receiveResult(asked.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        s.settle();
        assertTrue(!chat.isFinishing());
        // The title must keep the name with no "(-1)" count added.
        assertTrue(s.texts().toString(), s.shows("李娜") && !s.shows("(-1)"));
    }

    @Test
    public void closingTheMoreActionsKeepsTheCallButtonOfAPublicServiceChatHidden() {
        Screen s = logIn().openChat("public_service", "ps01", null);
        MessageStore.deliver(Conversation.ConversationType.PUBLIC_SERVICE, "ps01", "ps01", TextMessage.obtain("欢迎关注"));
        menu(s.waitFor(300), "欢迎关注", "更多…");
        // The back key goes straight to onKeyDown to close the more-actions mode; the input hint
        // must return with the conference-call button still hidden.
        s.activity().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(s.settle().shows("输入消息") && !s.view("imgBtn_actionbar_conference_call").isShown());
    }

    @Test
    public void mutingTheGroupInVoiceInputHidesTheVoiceButtonAndMasks() {
        Screen s = logIn().openChat("group", "g01", "教务工作群").click("rc_voice_toggle");
        assertTrue(s.view("rc_audio_input_toggle").isShown());
        // The mute flag is set in the store before the mute notice arrives, so the screen reads a
        // muted group when it reacts.
        Store.get().group("g01").mute = true;
        MessageStore.deliver(GROUP, "g01", "u002", new cn.rongcloud.rce.lib.message.GroupNotifyMessage(
                "{\"actionType\":\"ACTION_MUTE_OPEN\",\"operatorId\":\"u002\",\"groupId\":\"g01\"}".getBytes()));
        s.waitFor(300);
        assertTrue(!s.view("rc_audio_input_toggle").isShown() && s.view("maskView").isShown());
    }

    @Test
    public void groupChatShowsMemberCountMentionsAndMute() {
        Screen s = logIn().openChat("group", "g01", "教务工作群");
        // A group title shows its member count in parentheses.
        assertTrue(s.texts().toString(), s.shows("(3)"));
        // Typing "@" opens the mention picker, and picking a member puts "@name" into the input.
        s.type("rc_edit_text", "@").waitFor(300);
        assertEquals(ChatMentionActivity.class, s.activity().getClass());
        assertTrue(s.shows("李娜") && s.shows("王强"));
        s.click("李娜").waitFor(300);
        assertEquals(ChatActivity.class, s.activity().getClass());
        assertTrue(edit(s), edit(s).contains("@李娜"));

        // A muted group leaves its owner the input and masks it for the others.
        Store.get().group("g01").mute = true;
        // The logged-in user owns the group, so muting alone shows no muted notice; after
        // creatorId changes to another user, reopening must show it.
        assertTrue(!s.openChat("group", "g01", "教务工作群").shows("全员禁言中"));
        Store.get().group("g01").creatorId = "u003";
        assertTrue(s.texts().toString(), s.openChat("group", "g01", "教务工作群").shows("全员禁言中"));

        // A dismissed group masks the input and hides the group's options.
        Store.get().group("g01").mute = false;
        Store.get().group("g01").dismissed = true;
        // Reopening after dismissal must mask the input and hide the options button.
        s.openChat("group", "g01", "教务工作群");
        assertTrue(s.view("maskView").isShown() && !s.view("imgbtn_chat_option").isShown());
    }
}
