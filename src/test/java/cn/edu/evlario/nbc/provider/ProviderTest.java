/*
 * Checks how received messages of several kinds appear in the conversation list and inside a chat,
 * and what their rows do when clicked, long-pressed or tapped on the portrait. Each test logs in
 * through Screen, pushes contents into the stub MessageStore with deliver, and reads texts,
 * dialogs and started activities back through Screen. Contents are built from JSON written with
 * single quotes, which json turns into double quotes before decoding. group builds group-notice
 * JSON from user ids and looks their names up in Store. The zh qualifier makes Robolectric resolve
 * the app's Chinese resources, so the expected strings match.
 */
package cn.edu.evlario.nbc.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.edu.evlario.nbc.FreshServers;
import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.ui.chat.ChatActivity;
import cn.edu.evlario.nbc.ui.chat.PublicServiceChatDetailActivity;
import cn.edu.evlario.nbc.ui.contact.InviteFriendActivity;
import cn.edu.evlario.nbc.ui.contact.UserDetailActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardConst;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.message.ApprovalMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.TestMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import stubstore.MessageStore;
import stubstore.Store;


/** The message displays of provider/ in a chat and in the conversation list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ProviderTest {
    /**
     * Short names for the three conversation types the deliveries use.
     */
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;
    private static final Conversation.ConversationType PS = Conversation.ConversationType.PUBLIC_SERVICE;
    /**
     * A new FreshServers rule for each test; its base URL serves as the approval card's link
     * below.
     */
    @Rule
    public final FreshServers servers = new FreshServers();

    /** Logs in and lets the loading screen's own late start of the main screen pass. */
    /** A message content decoded from its JSON, as the SDK receives it ('' for "). */
    private static byte[] json(String s) {
        // Every single quote becomes a double quote, so {'a':'b'} turns into {"a":"b"}; a content
        // can therefore hold no literal single quote. getBytes uses the platform default charset.
        return s.replace('\'', '"').getBytes();
    }

    /**
     * Hands the content to the stub store as if sender had sent it in that conversation, then lets
     * Screen.waitFor run the looper and follow activities for 300 ms so listeners and redraws
     * catch up. Returns the same Screen for chaining.
     */
    private static Screen deliver(Screen s, Conversation.ConversationType type, String target, String sender, MessageContent c) {
        MessageStore.deliver(type, target, sender, c);
        return s.waitFor(300);
    }

    /**
     * Finds the shown text view with exactly that text, then climbs to the first ancestor that
     * takes long clicks, because the text itself usually does not. The long click opens a menu,
     * which pickInDialog then reads as the latest dialog.
     */
    private static Screen press(Screen s, String text) {
        View v = s.shownText(text);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        return s.settle();
    }

    /** Taps the portrait of the latest received message. */
    private static Screen portrait(Screen s) {
        // The last child is the bottom row on screen; if that row has no rc_left view,
        // findViewById returns null and the click throws.
        ListView list = (ListView) s.view("rc_list");
        list.getChildAt(list.getChildCount() - 1).findViewById(io.rong.imkit.R.id.rc_left).performClick();
        return s.waitFor(300);
    }

    /**
     * targets is a comma-separated id list; each id is also looked up in Store so targetUserIds
     * and targetUserNames match by position. With "u002,u003", ids becomes 'u002','u003' and names
     * the two users' names. An empty targets yields empty arrays, since splitting an empty string
     * would give one empty id.
     */
    private static String group(String action, String operator, String groupId, String type, String targets) {
        String[] t = targets.isEmpty() ? new String[0] : targets.split(",");
        StringBuilder ids = new StringBuilder(), names = new StringBuilder();
        for (String id : t) {
            // The first element gets no comma in front, every later one gets one.
            ids.append(ids.length() == 0 ? "" : ",").append("'").append(id).append("'");
            names.append(names.length() == 0 ? "" : ",").append("'").append(Store.get().user(id).name).append("'");
        }
        // The operator's name comes from Store as well, and the group name is always the same
        // fixed text. type is CUSTOM or DEPARTMENT in these tests.
        return "{'actionType':'" + action + "','operatorId':'" + operator + "','operatorName':'"
                + Store.get().user(operator).name + "','groupId':'" + groupId + "','groupName':'新教务群','groupType':'" + type
                + "','targetUserIds':[" + ids + "],'targetUserNames':[" + names + "]}";
    }

    @Test
    public void groupNoticesNameMembersByTheirGroupNicknameAndWordDepartmentGroupsApart() {
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026");
        // The nickname is set after login and before any delivery, so every notice below is
        // rendered with it.
        Store.get().group("g01").nicknames.put("u002", "小李");
        deliver(s, GROUP, "g01", "u002", new GroupNotifyMessage(json(group("ACTION_RENAME", "u002", "g01", "CUSTOM", ""))));
        // The screen texts serve as the failure message, so a failing run prints what was shown.
        assertTrue(s.texts().toString(), s.shows("小李 修改群名称为\"新教务群\""));
        deliver(s, GROUP, "g02", "u002", new GroupMemberChangedNotifyMessage(json(group("ACTION_KICK", "u002", "g02", "DEPARTMENT", "u001"))));
        assertTrue(s.texts().toString(), s.shows("你已被移出部门群"));

        // Opening the chat shows the same rename notice as a row inside it, not only as the list
        // preview.
        s.openChat("group", "g01", null);
        s.shownText("小李 修改群名称为\"新教务群\"");
        // The expected text addresses the reader, so u001 is the logged-in account here.
        deliver(s, GROUP, "g01", "u002", new GroupMemberChangedNotifyMessage(json(group("ACTION_KICK", "u002", "g01", "CUSTOM", "u001"))));
        s.shownText("你被 小李 移出群组");
        // With u001 as operator and two targets, the expected line names both targets joined by a
        // list separator.
        deliver(s, GROUP, "g01", "u002", new GroupMemberChangedNotifyMessage(json(group("ACTION_KICK", "u001", "g01", "CUSTOM", "u002,u003"))));
        s.shownText("你将李娜、王强移出群组");
        deliver(s, GROUP, "g01", "u002", new GroupJoinVerifyNotifyMessage(json("{'receiverActionType':'NEW_REQUEST','groupId':'g01',"
                + "'lastReceiverInfo':{'groupId':'g01','groupName':'教务工作群','requesterId':'u002','requesterName':'李娜',"
                + "'receiverId':'u004','receiverName':'赵敏'}}")));
        s.shownText("小李 邀请 赵敏 加入群组 教务工作群");
        // The join notice needs an extra field, so the closing brace is cut off and the field
        // appended. Its value is itself JSON, and its quotes are written as \' so json turns them
        // into \" inside the outer string: '{\'operatorId\':\'u004\'}' becomes
        // "{\"operatorId\":\"u004\"}".
        String join = group("ACTION_JOIN", "u002", "g01", "CUSTOM", "u004");
        join = join.substring(0, join.length() - 1) + ",'extra':'{\\'operatorId\\':\\'u004\\'}'}";
        // The sender here is the joining member, not the operator.
        deliver(s, GROUP, "g01", "u004", new GroupMemberChangedNotifyMessage(json(join)));
        s.shownText("赵敏 通过 小李 的邀请加入了群组");
    }

    @Test
    public void otherMembersLeavingIsHiddenAndAnEmptiedGroupChatGoes() {
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026");
        deliver(s, GROUP, "g01", "u002", TextMessage.obtain("早上好"));
        // A member other than the user quits: the expected list shows the earlier text and no quit
        // notice.
        deliver(s, GROUP, "g01", "u003", new GroupMemberChangedNotifyMessage(json(group("ACTION_QUIT", "u003", "g01", "CUSTOM", "u003"))));
        assertTrue(s.texts().toString(), s.shows("早上好") && !s.shows("退出了群组"));
        // Only the greeting is stored in g01's history, so the quit notice was dropped rather than
        // just hidden.
        assertEquals(1, MessageStore.get().history(GROUP, "g01", -1, 10).size());

        // This quit is the only message g02 ever receives, so dropping it empties the conversation
        // and the store must remove it.
        deliver(s, GROUP, "g02", "u002", new GroupMemberChangedNotifyMessage(json(group("ACTION_QUIT", "u002", "g02", "DEPARTMENT", "u002"))));
        assertNull(MessageStore.get().conversation(GROUP, "g02"));
        assertTrue(s.texts().toString(), !s.shows("信息中心"));

        // Notices that concern the user stay.
        deliver(s, GROUP, "g01", "u002", new GroupMemberChangedNotifyMessage(json(group("ACTION_KICK", "u001", "g01", "CUSTOM", "u003"))));
        assertTrue(s.texts().toString(), s.shows("你将 王强 移出群组"));
    }

    @Test
    public void approvalCardShowsItsStateAndOpensItsPage() {
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026");
        // GregorianCalendar counts months from zero, so 11 is the last month. The end adds 2 ×
        // 86,400,000 ms, exactly two days, so the two formatted times below differ only in the
        // day, by two.
        long start = new java.util.GregorianCalendar(2026, 11, 21, 8, 30).getTimeInMillis();
        // status 3 is expected to render as the denied label, and extra carries the page that
        // clicking opens.
        deliver(s, PRIVATE, "u007", "u007", new ApprovalMessage(json("{'title':'请假申请','content':'王强 请假两天',"
                + "'startTime':" + start + ",'endTime':" + (start + 2 * 86400000L) + ",'status':3,'extra':'" + servers.baseUrl() + "/approval/1'}")));
        assertTrue(s.texts().toString(), s.shows("王强 请假两天"));
        s.openChat("private", "u007", null);
        s.shownText("请假申请");
        // Start and end render as two-digit year, month, day and 24-hour time.
        s.shownText("26/12/21 08:30");
        s.shownText("26/12/23 08:30");
        // The label's colour must equal the app's denied colour resource, not just its text.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(cn.edu.evlario.nbc.R.color.rce_approval_message_denied),
                s.shownText("已拒绝").getCurrentTextColor());
        // Clicking the content opens RceWebViewActivity with extra passed as its URL.
        s.click("王强 请假两天");
        assertEquals(RceWebViewActivity.class, s.activity().getClass());
        assertEquals(servers.baseUrl() + "/approval/1", s.activity().getIntent().getStringExtra(Const.URL));
    }

    @Test
    public void groupNoticeBubbleCopiesAndForwardsAsText() {
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026").openChat("group", "g01", null);
        deliver(s, GROUP, "g01", "u002", new GroupNoticeMessage(json("{'groupId':'g01','content':'周五下午全体开会'}")));
        // The bubble shows a header line, a newline, then the @-everyone prefix and the content;
        // press needs this exact full text.
        press(s, "群公告\n@所有人 周五下午全体开会");
        s.pickInDialog("复制");
        ClipboardManager clip = (ClipboardManager) s.activity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the second line on the clipboard, without the header.
        assertEquals("@所有人 周五下午全体开会", clip.getText().toString());

        press(s, "群公告\n@所有人 周五下午全体开会");
        s.pickInDialog("转发");
        s.settle();
        assertEquals(ForwardActivity.class, s.activity().getClass());
        // Forwarding hands ForwardActivity a plain TextMessage holding the notice content alone,
        // without the @-prefix.
        Message forwarded = s.activity().getIntent().getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
        assertEquals("周五下午全体开会", ((TextMessage) forwarded.getContent()).getContent());
    }

    @Test
    public void informationNoticeLinksToInviteFriend() {
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026");
        deliver(s, PRIVATE, "u003", "u003", new InformationNotificationMessage(json("{'message':'你们还不是好友，','extra':'添加好友'}")));
        // The list preview shows the message but leaves the extra out.
        assertTrue(s.texts().toString(), s.shows("你们还不是好友，") && !s.shows("添加好友"));
        s.openChat("private", "u003", null);
        // Inside the chat the message and the extra are joined into one text.
        TextView notice = s.shownText("你们还不是好友，添加好友");
        Spanned text = (Spanned) notice.getText();
        // The clickable span must cover exactly the extra part.
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("添加好友", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        // Screen.click only performs view clicks, so the span's onClick is called directly and the
        // screen settled by hand.
        link[0].onClick(notice);
        s.settle();
        assertEquals(InviteFriendActivity.class, s.activity().getClass());
        assertEquals("u003", s.activity().getIntent().getStringExtra(Const.USER_ID));
    }

    @Test
    public void locationAndTestMessagesShowInChatAndList() {
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026");
        deliver(s, PRIVATE, "u002", "u002", new LocationMessage(json("{'latitude':28.68,'longitude':115.86,'poi':'图书馆'}")));
        // The list previews a location by a placeholder rather than its place name.
        assertTrue(s.texts().toString(), s.shows("[位置]"));
        s.openChat("private", "u002", null);
        // Clicking the place name must leave ChatActivity on top.
        s.click("图书馆");
        assertEquals(ChatActivity.class, s.activity().getClass());
        deliver(s, PRIVATE, "u002", "u002", new TestMessage(json("{'content':'测试消息一条'}")));
        s.shownText("测试消息一条");
        // Back returns to the list, where the test message is now the preview.
        s.back();
        assertTrue(s.texts().toString(), s.shows("测试消息一条"));
    }

    @Test
    public void publicServiceArticlesOpenForwardAndDelete() {
        // The conversation link's type segment here is public_service.
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026").openChat("public_service", "ps01", null);
        deliver(s, PS, "ps01", "ps01", new PublicServiceRichContentMessage(json("{'articles':[{'title':'开学通知','digest':'九月一日报到',"
                + "'url':'http://127.0.0.1/a/1'}]}")));
        s.click("开学通知");
        assertEquals(RceWebViewActivity.class, s.activity().getClass());
        assertEquals("http://127.0.0.1/a/1", s.activity().getIntent().getStringExtra(Const.URL));
        // The web page also receives the service's display name.
        assertEquals("校园通知", s.activity().getIntent().getStringExtra(Const.PUBLIC_SERVICE_NAME));
        s.back();

        deliver(s, PS, "ps01", "ps01", new PublicServiceMultiRichContentMessage(json("{'articles':[{'title':'校历','url':'http://127.0.0.1/a/2'},"
                + "{'title':'选课安排','url':'http://127.0.0.1/a/3'}]}")));
        // The multi-article card lists its articles in its own ListView, the row's parent;
        // performItemClick calls its item listener directly.
        View row = s.shownText("选课安排");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, 0, 0);
        s.settle();
        assertEquals("http://127.0.0.1/a/3", s.activity().getIntent().getStringExtra(Const.URL));
        s.back();

        // Deleting the single-article message must leave the multi-article one shown.
        press(s, "开学通知");
        s.pickInDialog("删除");
        s.waitFor(300);
        assertTrue(s.texts().toString(), !s.shows("开学通知") && s.shows("校历"));
        // Forwarding an article card yields a RichContentMessage with that card's first article
        // URL.
        press(s, "校历");
        s.pickInDialog("转发");
        s.settle();
        Message forwarded = s.activity().getIntent().getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
        assertEquals("http://127.0.0.1/a/2", ((RichContentMessage) forwarded.getContent()).getUrl());
        s.back();

        // A plain text row gives a portrait to tap; in a public-service chat the tap opens the
        // service's detail screen.
        deliver(s, PS, "ps01", "ps01", TextMessage.obtain("欢迎关注"));
        portrait(s);
        assertEquals(PublicServiceChatDetailActivity.class, s.activity().getClass());
    }

    @Test
    public void portraitOpensTheStaffProfileButNotARobots() {
        Screen s = Screen.launch().logIn("zhangwei", "Nbc@2026").openChat("private", "u005", null);
        deliver(s, PRIVATE, "u005", "u005", TextMessage.obtain("我是校园助手"));
        // For u005 the tap must leave the chat on top and start nothing.
        portrait(s);
        assertEquals(ChatActivity.class, s.activity().getClass());

        s.openChat("group", "g01", null);
        deliver(s, GROUP, "g01", "u002", TextMessage.obtain("收到"));
        // For a group member the tap opens that user's profile with the user id passed in.
        portrait(s);
        assertEquals(UserDetailActivity.class, s.activity().getClass());
        assertEquals("u002", s.activity().getIntent().getStringExtra(Const.USER_ID));
    }
}
