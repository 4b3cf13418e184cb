/*
 * Drives the user detail page, the search centre, the secret chat picker and the contact card
 * plugin end to end under Robolectric, against the server whose base URL the FreshServers rule
 * gives. Each test logs in through Screen, which wraps the activity on top and offers click, type,
 * back and waitFor steps, then checks what is shown or which activity is current. The helpers
 * logIn and profile return a Screen already on the main tabs or on one user's detail page. Some
 * tests first change server data, either by posting privacy flags through setFlags or by writing
 * into Store and MessageStore, so that the screens load that state.
 */
package cn.edu.evlario.nbc.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.edu.evlario.nbc.FreshServers;
import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.secretchat.activity.CreateSecretChatActivity;
import cn.edu.evlario.nbc.secretchat.activity.SecretChatListActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.contactx.organization.OrganizationMemberActivity;
import cn.edu.evlario.nbc.ui.widget.searchx.SearchCenterActivity;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import io.rong.callkit.util.SPUtils;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import stubstore.MessageStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileSearchTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own rule
     * instance; its baseUrl() is what setFlags and the error test build their addresses from.
     */
    @Rule
    public final FreshServers servers = new FreshServers();

    /**
     * Logs in from a fresh launch and fails at once unless the main tabs are on top, so later
     * steps never run against the login screen.
     */
    private static Screen logIn(String account, String password) {
        Screen screen = Screen.launch().logIn(account, password);
        assertEquals(MainActivity.class, screen.activity().getClass());
        return screen;
    }

    /**
     * The user id travels as the Const.USER_ID extra; the one second wait gives the profile
     * request time to answer before the caller reads the page.
     */
    private static Screen profile(Screen screen, String userId) {
        Intent intent = new Intent(screen.activity(), UserDetailActivity.class);
        intent.putExtra(Const.USER_ID, userId);
        return screen.start(intent).waitFor(1000);
    }

    /** Plays that user setting its own privacy flags on the platform. */
    private void setFlags(String userId, String json) throws Exception {
        // The session cookie carries the user id itself, so the server takes the request as coming
        // from that user; any status other than 200 fails the test before a screen is opened.
        HttpURLConnection c = (HttpURLConnection) new URL(servers.baseUrl() + "user/setUserStatus").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "RCESESSIONID=" + userId);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void colleagueProfileFollowsPrivacyFlagsAndOpensTheDepartment() throws Exception {
        // The flags are set for u001 before the page is opened, so it loads them; with these
        // values the checks below expect both numbers shown and the send message row hidden.
        setFlags("u001", "{\"telFlag\":0,\"messageFlag\":2}");
        Screen screen = profile(logIn("lina", "Nbc@2026"), "u001");

        // Each value is read as the text right after its label in screen order, so a layout that
        // puts something between a label and its value breaks these checks.
        List<String> texts = screen.texts();
        assertEquals("13800000001", texts.get(texts.indexOf("手机") + 1));
        assertEquals("0791-5550001", texts.get(texts.indexOf("电话") + 1));
        assertTrue(texts.contains("行政楼301"));
        assertFalse(screen.view("rce_send_message_ll").isShown());

        ((ViewGroup) screen.view("layout_department_Info")).getChildAt(0).performClick();
        // The tap on the department block's first child must open the member list; settling and
        // then waiting lets the new activity start and its members load.
        screen.settle().waitFor(500);
        assertEquals(OrganizationMemberActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("张伟"));
    }

    @Test
    public void afterTheSuperiorsProfileTheLandlineStillDialsTheShownColleague() {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0791-5550002"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);

        // Going to the superior's profile and back must leave the first page's data in place,
        // checked both by its shown text and by the number the phone row dials.
        Screen screen = profile(logIn("zhangwei", "Nbc@2026"), "u002");
        screen.click("liv_superior").waitFor(1000);
        assertTrue(screen.shows("T0001"));
        screen.back();
        assertTrue(screen.shows("T0002"));

        screen.view("liv_phone").performClick();
        // getNextStartedActivity gives null when nothing was started; the comparison then sets the
        // expected data against null and fails.
        Intent started = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(dial.getData(), started == null ? null : started.getData());
    }

    @Test
    public void aProfileWithoutAUserIdClosesAndOneRecreatedShowsOnce() {
        // Without a user id the detail page must close right away, leaving the main tabs on top.
        Screen screen = logIn("zhangwei", "Nbc@2026");
        screen.start(new Intent(screen.activity(), UserDetailActivity.class));
        assertEquals(MainActivity.class, screen.activity().getClass());

        Intent intent = new Intent(screen.activity(), UserDetailActivity.class).putExtra(Const.USER_ID, "u002");
        // A controller is built directly so recreate can be called; after recreation the page must
        // hold exactly one fragment, not a restored one plus a newly added one.
        ActivityController<UserDetailActivity> detail = Robolectric.buildActivity(UserDetailActivity.class, intent).setup();
        screen.waitFor(500);
        detail.recreate();
        screen.waitFor(500);
        assertEquals(1, detail.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aFriendInfoEventRebuildsTheOneCompanyPageWithItsPrivacyRows() {
        Screen screen = profile(logIn("zhangwei", "Nbc@2026"), "u002");
        // Texts are captured before the event, so the final assert checks that rebuilding the page
        // changes nothing that is shown.
        List<String> texts = screen.texts();
        EventBus.getDefault().post(new Event.FriendInfoEvent(new FriendInfo("u002", "李娜", null, FriendStatus.ACCEPTED)));
        ViewPager pager = (ViewPager) screen.waitFor(500).view("multipleDetailInfo");
        // ViewPager clamps an item past the end to the last page, so with one page this stays on
        // page 0 and the count check shows no second page was added.
        pager.setCurrentItem(1);
        screen.settle();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(texts, screen.texts());
    }

    @Test
    public void aVisitorsProfileStaysWhenThePlatformAnswersAnError() {
        Screen screen = logIn("zhangwei", "Nbc@2026");
        // The saved server address is pointed at a path the test expects to fail, so the profile
        // request gets an error answer; the visitor's name must still stay on the page.
        SPUtils.put(screen.activity(), "ipAddress", servers.baseUrl() + "none/");
        assertTrue(profile(screen, "u004").shows("赵敏"));
    }

    @Test
    public void visitorFriendsProfileMasksThePhone() {
        // Adds an accepted friendship between u004 and u001 in the store before login; the page
        // must then show the number as its first three digits and eight asterisks, and never the
        // eleven digits in full.
        Store.Friend friend = new Store.Friend();
        friend.userId = "u004";
        friend.friendId = "u001";
        friend.status = "ACCEPTED";
        Store.get().friends.add(friend);
        Screen screen = profile(logIn("zhangwei", "Nbc@2026"), "u004");
        assertTrue(screen.shows("赵敏"));
        assertTrue(screen.shows("138********"));
        assertFalse(screen.shows("13800000004"));
    }

    @Test
    public void searchBarFindsAColleagueAndOpensTheProfile() {
        Screen screen = logIn("zhangwei", "Nbc@2026");
        // rc_edit_ll is the search entry on the main tabs; one typed character filters the
        // results, so a name without it must not show.
        screen.click("rc_edit_ll");
        assertEquals(SearchCenterActivity.class, screen.activity().getClass());
        screen.type("search_bar", "王").waitFor(500);
        assertTrue(screen.shows("王强"));
        assertFalse(screen.shows("李娜"));

        // Clicking by text picks the result row, which opens that person's detail page.
        screen.click("王强").waitFor(1000);
        assertEquals(UserDetailActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("T0003"));
    }

    @Test
    public void searchShowsThreeHitsThenAllOnShowMoreAndBackAgain() {
        Screen screen = logIn("zhangwei", "Nbc@2026");
        // The results must show three people until show more is tapped, and four after it; people
        // counts which seeded names appear.
        screen.click("rc_edit_ll").type("search_bar", "1380000").waitFor(500);
        assertEquals(3, people(screen));
        String more = null;
        // click matches on the whole text, so the show more entry's full text is taken; if several
        // texts hold 更多, the last one wins.
        for (String t : screen.texts()) {
            if (t.contains("更多")) more = t;
        }
        screen.click(more).waitFor(500);
        assertEquals(4, people(screen));
        // Back must return to the search centre with its three-hit view, not stay on the full
        // list.
        screen.back();
        assertEquals(SearchCenterActivity.class, screen.activity().getClass());
        assertEquals(3, people(screen));
    }

    @Test
    public void aNewSecretChatFromTheListCantPickAnExecutiveWhoIsNoFriend() {
        // Marks u003 as an executive and turns off MessageStore's automatic answering of encrypted
        // sessions, so a request started by a pick stays in the waiting state where it can be
        // checked.
        Store.get().user("u003").executive = true;
        MessageStore.get().setAutoAnswerEncryptedSessions(false, 0);
        Screen screen = logIn("zhangwei", "Nbc@2026");
        screen.start(new Intent(screen.activity(), SecretChatListActivity.class)).click("imgbtn_nav_option");
        assertEquals(CreateSecretChatActivity.class, screen.activity().getClass());

        screen.type("search_bar", "王").waitFor(500).click("王强").waitFor(500);
        // Picking the executive must not leave an encrypted session waiting for u003, while
        // picking the colleague below must.
        assertFalse(RongIMClient.ENC_WAITING == MessageStore.get().encryptedSessionStatus("u003"));
        screen.type("search_bar", "李").waitFor(500).click("李娜").waitFor(500);
        assertEquals(RongIMClient.ENC_WAITING, MessageStore.get().encryptedSessionStatus("u002"));
    }

    /**
     * Counts how many of the four seeded names are on screen; each name counts once however often
     * it appears.
     */
    private static int people(Screen screen) {
        int n = 0;
        for (String name : new String[] {"张伟", "李娜", "王强", "赵敏"}) {
            if (screen.shows(name)) n++;
        }
        return n;
    }

    @Test
    public void contactCardIsPickedSentAndOpensTheProfile() {
        Screen screen = logIn("zhangwei", "Nbc@2026");
        // Opens the chat through the IM kit directly, then opens the plugin panel.
        RongIM.getInstance().startPrivateChat(screen.activity(), "u002", "李娜");
        screen.settle().click("rc_plugin_toggle");
        GridView plugins = (GridView) screen.view("rc_ext_plugin_panel");
        int card = -1;
        // The card plugin is found by its title, not by a fixed position; if several match, the
        // last one is used.
        for (int i = 0; i < plugins.getAdapter().getCount(); i++) {
            if ("名片".equals(((IPluginModule) plugins.getAdapter().getItem(i)).obtainTitle(screen.activity()))) card = i;
        }
        // performItemClick hands the position to the grid's item listener as a tap would.
        plugins.performItemClick(plugins.getChildAt(card), card, card);
        screen.settle();
        assertEquals(ContactCardSinglePickActivity.class, screen.activity().getClass());

        // Picking a person in the single-pick list sends the card into the chat, whose bubble
        // shows the 个人名片 label and the name; tapping it opens that person's profile.
        screen.type("search_bar", "王").waitFor(500).click("王强").waitFor(1000);
        assertTrue(screen.shows("个人名片"));
        assertTrue(screen.shows("王强"));

        screen.click("个人名片").waitFor(1000);
        assertEquals(UserDetailActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("T0003"));
    }
}
