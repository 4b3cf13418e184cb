/*
 * Drives the me tab and the pages it leads to: the staff and visitor profiles, reporting,
 * renaming, the settings entries, the language switch, the main company choice, the update flow
 * and the about page. Before each test the stores and the IM client are reset and UpdateApp's
 * cached appVersionInfo is cleared, so version data seeded in one test never shows in another.
 * release writes a version record into Store; the tests expect the app to see it after login
 * through the dots, the update page and the forced update dialog. The optional update test also
 * runs a local HTTP server that holds each download until the test lets it fail.
 */
package cn.edu.evlario.nbc.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.update.UpdateApp;
import cn.edu.evlario.nbc.update.UpdateService;
import cn.edu.evlario.nbc.ui.setting.SecuritySettingActivity;
import io.rong.imlib.RongIMClient;
import stubstore.MessageStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Before
    public void freshServers() throws Exception {
        Store.reset();
        MessageStore.reset();
        RongIMClient.resetForTests();
        // set(null, ...) works only on a static field, and setAccessible is needed because the
        // field is not public; without this the version found by one test would stay cached for
        // the next.
        java.lang.reflect.Field cached = UpdateApp.class.getDeclaredField("appVersionInfo");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /**
     * Logs in, checks the main tabs are on top and switches to the me tab; returning the Screen
     * lets tests chain more steps.
     */
    private static Screen meTab(String account, String password) {
        Screen screen = Screen.launch().logIn(account, password);
        assertEquals(MainActivity.class, screen.activity().getClass());
        return screen.click("rce_tab_me");
    }

    /**
     * force 1 stands for the forced update in forcedUpdateBlocksTheAppWithItsDialog and 0 for the
     * optional one; each record is stamped with the current time.
     */
    private static void release(int code, String name, int force, String url) {
        Store.AppVersion v = new Store.AppVersion();
        v.versionCode = code;
        v.versionName = name;
        v.downloadUrl = url;
        v.releaseNote = "说明 " + name;
        v.forceUpgrade = force;
        v.createDt = System.currentTimeMillis();
        Store.get().appVersions.add(v);
    }

    @Test
    public void staffOpensOwnProfileAndReportsSomeone() {
        Screen screen = meTab("zhangwei", "Nbc@2026");
        assertTrue(screen.shows("张伟"));
        // The wallet row stays hidden for this staff account.
        assertFalse(screen.view("liv_my_wallet").isShown());

        screen.click("ll_set_user_info");
        assertEquals(SetMyStaffProfileActivity.class, screen.activity().getClass());
        assertTrue(screen.view("tv_userinfo_report").isShown());
        screen.click("tv_userinfo_report");
        assertEquals(ReportActivity.class, screen.activity().getClass());
        // An empty report is refused with a toast; once content is typed, the long wait lets the
        // report request finish and its success toast show.
        screen.click("btn_report");
        assertEquals("举报内容不能为空！", ShadowToast.getTextOfLatestToast());
        screen.type("edit_report_content", "骚扰信息").click("btn_report").waitFor(2300);
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorRenamesThemselvesAndTheMeTabShowsTheNewName() {
        // The visitor account logs in with a phone number.
        Screen screen = meTab("13800000004", "Visit@2026");
        screen.click("ll_set_user_info");
        assertEquals(SetMyVisitorProfileActivity.class, screen.activity().getClass());
        screen.click("liv_name");
        assertEquals(VisitorModifyNameActivity.class, screen.activity().getClass());
        // The nav option confirms the new name; both the visitor profile and, after going back,
        // the me tab must show it.
        screen.type("edit_text_content", "赵敏敏").click("tv_custom_nav_option").waitFor(500);
        assertEquals(SetMyVisitorProfileActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("赵敏敏"));
        screen.click("imgbtn_custom_nav_back");
        assertEquals(MainActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("赵敏敏"));
    }

    @Test
    public void settingsClearTheCacheAndSwitchingLanguageRebuildsMeTabThenSettings() {
        Screen screen = meTab("lina", "Nbc@2026").click("liv_me_setting");
        assertEquals(SettingActivity.class, screen.activity().getClass());
        // Clearing the cache needs the dialog's confirmation before the toast shows.
        screen.click("liv_setting_clear_cache").clickInDialog("确定");
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        screen.click("liv_setting_password");
        assertEquals(SetPasswordActivity.class, screen.activity().getClass());
        // Each settings entry is opened and left with back, checking which page it leads to.
        screen.back().click("liv_setting_notification");
        assertEquals(SetNotificationActivity.class, screen.activity().getClass());
        screen.back().click("liv_setting_security");
        assertEquals(SecuritySettingActivity.class, screen.activity().getClass());
        screen.back().click("liv_setting_language");
        // The language page's confirm stays off until a language is picked.
        assertFalse(screen.view("tv_custom_nav_option").isClickable());
        screen.click("ll_english").click("tv_custom_nav_option");
        // Confirming rebuilds the settings page in English, checked by its texts and by the locale
        // of its resources; back must then reach a main activity whose tabs are in English too.
        Activity settings = screen.activity();
        assertEquals(SettingActivity.class, settings.getClass());
        assertTrue(screen.shows("English") && screen.shows("Log Out"));
        assertEquals("en", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        screen.back();
        assertEquals(MainActivity.class, screen.activity().getClass());
        assertTrue(screen.view("liv_me_setting").isShown());
        assertTrue(screen.texts().toString(), screen.shows("Chats") && screen.shows("To-Do"));
    }

    @Test
    public void userOfTwoCompaniesPicksTheMainOne() {
        Screen screen = meTab("zhangwei", "Nbc@2026").click("liv_me_setting");
        // Settings shows the current main company; picking the other one asks in a dialog that
        // names it, and after confirming, settings shows the new name.
        assertTrue(screen.shows("南昌商学院"));
        screen.click("liv_setting_main_company");
        assertEquals(MainCompanyActivity.class, screen.activity().getClass());
        screen.click("设为主企业");
        assertTrue(screen.dialogTexts().contains("确定将“南昌商学院继续教育学院”设为主企业吗？"));
        screen.clickInDialog("确定").waitFor(300).click("imgbtn_custom_nav_back");
        assertEquals(SettingActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("南昌商学院继续教育学院"));
    }

    @Test
    public void optionalUpdateShowsTheDotsAndTheButtonStaysOffWhileDownloading() throws Exception {
        // The handler blocks on this latch, so a download stays in progress until the test counts
        // it down; after that it answers 404 with no body and the download fails.
        final CountDownLatch hold = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back through getAddress when building the
        // download URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            release(2024010101, "1.1.0", 0, "http://127.0.0.1:" + server.getAddress().getPort() + "/nbc.apk");
            Screen screen = meTab("lina", "Nbc@2026");
            // With a newer optional release in the store, both the me tab dot and the about row's
            // red mark show.
            assertTrue(screen.view("rce_tab_me_dot").isShown());
            assertTrue(screen.view("rce_about_red").isShown());

            screen.click("rce_about_item");
            assertTrue(screen.shows("发现新版本 1.1.0"));
            screen.click("rce_about_update");
            assertEquals(VersionUpdateActivity.class, screen.activity().getClass());
            assertTrue(screen.view("rce_update_button").isEnabled());
            screen.click("rce_update_button");
            assertFalse(screen.view("rce_update_button").isEnabled());
            // Robolectric records a started service without running it, so the service is built
            // from the recorded intent and given one start command by hand.
            Robolectric.buildService(UpdateService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // Leaving the update page and opening it again must keep the button off while the
            // download is still held.
            screen.back().click("rce_about_update");
            assertFalse(screen.view("rce_update_button").isEnabled());
            // The download fails: the button is on again.
            hold.countDown();
            // After the held request gets its 404 the download fails, and the reopened page shows
            // the button on again.
            screen.waitFor(1000).back().click("rce_about_update");
            assertTrue(screen.view("rce_update_button").isEnabled());
        } finally {
            // Counting down again in finally frees the handler even when an assert failed before
            // the latch was released; counting down a latch already at zero does nothing.
            hold.countDown();
            server.stop(0);
        }
    }

    @Test
    public void forcedUpdateBlocksTheAppWithItsDialog() {
        // Two releases are seeded and only the newer one is forced; its dialog must show, and the
        // about red mark stays hidden.
        release(2024010101, "1.1.0", 0, "http://127.0.0.1:1/a.apk");
        release(2024020202, "1.2.0", 1, "http://127.0.0.1:1/b.apk");
        Screen screen = meTab("lina", "Nbc@2026");
        assertTrue(screen.dialogTexts().contains("1.2.0 版本更新说明"));
        assertFalse(screen.view("rce_about_red").isShown());
    }

    @Test
    public void aboutListsTheHistoryAndOpensDebugToolsAfterFiveTaps() {
        Screen screen = meTab("lina", "Nbc@2026").click("rce_about_item");
        // With no release seeded, about reports the app is up to date and the debug entry is
        // hidden.
        assertTrue(screen.shows("已是最新版本"));
        assertFalse(screen.view("rce_about_debug").isShown());

        screen.click("rce_about_history");
        ListView list = (ListView) screen.view("rce_version_list_view");
        // The history lists two versions that the reset store seeds.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(screen.shows("1.0.0 版本更新说明"));
        assertTrue(screen.shows("2023/07/28"));
        // performItemClick with a null view still reaches the list's item listener for position 0,
        // which opens that version's release note.
        list.performItemClick(null, 0, 0);
        screen.settle();
        assertEquals(ReleaseNoteActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("正式版本：新增密聊、远程协助与朋友圈。"));
        // Two backs leave the note and the history and return to the about page.
        screen.back().back();

        // Five taps on the version row turn debug mode on, shown by the toast and by the debug
        // entry becoming clickable.
        for (int i = 0; i < 5; i++) {
            screen.click("rce_about_version");
        }
        assertEquals("已打开调试模式", ShadowToast.getTextOfLatestToast());
        screen.click("rce_about_debug");
        assertEquals(DebugActivity.class, screen.activity().getClass());
        // The settings dump that the debug files hold stays off shared storage.
        screen.click("发送调试文件").waitFor(500);
        assertEquals("调试文件发送成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "RCE_SharedPreferences.xml").exists());
    }
}
