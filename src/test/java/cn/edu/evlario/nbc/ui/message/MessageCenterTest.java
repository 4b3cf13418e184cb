/*
 * Tests the to-do and notice centre, the notice search with its history, and the app search,
 * against the FreshServers server on a 360 by 480 dp screen. The helpers find a
 * MessageListFragment by its category argument, lay its RecyclerView out by hand and read each row
 * as the visible texts of its views, one string a row. delete, scrollToEnd, rebuild and
 * failThenLoadMore each act out one user step: deleting through a row's popup and confirm dialog,
 * scrolling a short list to its end to ask for the next page, leaving a fragment and coming back,
 * and loading more while the server is out of reach. Tests check tab title counts, the badge, row
 * texts, the started web view's URL and the saved Token.
 */
package cn.edu.evlario.nbc.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.FreshServers;
import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.ui.oa.OASearchActivity;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import io.rong.callkit.util.SPUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h480dp")
public class MessageCenterTest {
    @Rule
    public final FreshServers servers = new FreshServers();

    /**
     * Every account here shares the password Nbc@2026; zhangwei is the default account.
     */
    private static Screen logIn() {
        return logIn("zhangwei");
    }

    private static Screen logIn(String account) {
        return Screen.launch().logIn(account, "Nbc@2026");
    }

    /**
     * Looks only among the fragments of the activity's support fragment manager and matches the
     * category argument; when no page matches, the test fails with the category in its message.
     */
    private static MessageListFragment page(Screen screen, String category) {
        for (Fragment f : ((FragmentActivity) screen.activity()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageListFragment && category.equals(f.getArguments().getString("category"))) {
                return (MessageListFragment) f;
            }
        }
        throw new AssertionError("no page " + category);
    }

    private static RecyclerView list(Screen screen, String category) {
        return page(screen, category).getView().findViewById(R.id.recycler_message);
    }

    /** The texts of each row, one string a row. */
    private static List<String> rows(RecyclerView rv) {
        // A fixed width of 720 and a height of up to 4000 pixels let every row that fits get a
        // view holder; a row with none still adds an empty string, so indexes keep matching
        // adapter positions.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            out.add(h == null ? "" : texts(h.itemView));
        }
        return out;
    }

    /**
     * Walks the tree depth first, skipping any view that is not VISIBLE together with its
     * children; a row with two visible TextViews reading A and B gives "A B ".
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Lays the list out first so the holder at that position exists; the position must be among
     * the rows that fit.
     */
    private static View row(RecyclerView rv, int position) {
        rows(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the Token that the app saves when it fetches an app token; tests check its prefix.
     */
    private static String token() {
        return String.valueOf(SPUtils.get(RuntimeEnvironment.getApplication(), "Token", ""));
    }

    /** Opens a row's menu and confirms 删除. */
    private static void delete(Screen screen, RecyclerView rv, int position, int actionId) {
        // The row's action view opens a popup window, its delete item opens a confirm dialog, and
        // the dialog's positive button sends the delete; the wait gives the request and the list
        // update time.
        row(rv, position).findViewById(actionId).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_prompt_positive).performClick();
        screen.waitFor(600);
    }

    @Test
    public void todoTabCountsNoticesAndOpensTheAppOfATappedOne() {
        Screen screen = logIn();
        // The wait lets both counts arrive before the tab titles are read.
        screen.click("rce_tab_todo").waitFor(800);

        // This account has 2 to-dos and 1 notice, and the tab badge repeats the to-do count.
        assertTrue(screen.texts().toString(), screen.shows("待办(2)") && screen.shows("通知(1)"));
        assertEquals("2", ((TextView) screen.view("rce_tab_todo_badge")).getText().toString());
        List<String> todo = rows(list(screen, "todo"));
        assertEquals(2, todo.size());
        assertTrue(todo.get(0), todo.get(0).contains("请假审批"));

        // Tapping a to-do opens its app in the web view at the item's URL, after a token for that
        // app is fetched and saved.
        row(list(screen, "todo"), 0).performClick();
        screen.waitFor(800);
        assertEquals(RceWebViewActivity.class, screen.activity().getClass());
        assertTrue(screen.activity().getIntent().getStringExtra(Const.URL).endsWith("/apps/approval/1"));
        assertTrue(token(), token().startsWith("token-a01-u001-"));

        screen.back().waitFor(800);
        // Read: the badge counts one to-do less, and a refresh keeps the row without its dot.
        assertEquals("1", ((TextView) screen.view("rce_tab_todo_badge")).getText().toString());
        ((me.jingbin.library.ByRecyclerView) list(screen, "todo")).refresh();
        // After the refresh, the first row, the one read, has lost its reminder dot while the
        // second keeps it.
        screen.waitFor(600);
        assertTrue(screen.shows("待办(1)"));
        assertEquals(View.GONE, row(list(screen, "todo"), 0).findViewById(R.id.card_item_remind).getVisibility());
        assertEquals(View.VISIBLE, row(list(screen, "todo"), 1).findViewById(R.id.card_item_remind).getVisibility());
    }

    @Test
    public void noticesSwitchToListStyleAndDeleteTheChosenRow() {
        Screen screen = logIn();
        screen.click("rce_tab_todo").waitFor(800).click("通知(1)").waitFor(300);
        // The centre fragment is found by type; the assert pins the tab type it reports once the
        // notice tab is chosen.
        MessageCenterFragment center = (MessageCenterFragment) ((FragmentActivity) screen.activity())
                .getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageCenterFragment).findFirst().get();
        assertEquals(0, center.getCurrentTabType());

        // Switching style turns notice rows into list rows, found by list_item_title, while the
        // to-do list keeps card rows.
        screen.click("切换样式");
        RecyclerView rv = list(screen, "notice");
        assertTrue(row(rv, 0).findViewById(R.id.list_item_title) != null);
        assertTrue(row(list(screen, "todo"), 0).findViewById(R.id.card_item_title) != null);

        // Deleting the first notice leaves only the other one.
        delete(screen, rv, 0, R.id.list_item_action);
        List<String> left = rows(rv);
        assertEquals(1, left.size());
        assertTrue(left.get(0), left.get(0).contains("元旦放假"));
        // The server forgot it too: a refresh brings back one row.
        ((me.jingbin.library.ByRecyclerView) rv).refresh();
        screen.waitFor(600);
        assertEquals(1, rows(rv).size());
    }

    @Test
    public void noticesComeTenAPageAndScrollingToTheEndLoadsTheRest() {
        Screen screen = logIn("lina");
        // This account has 12 notices, and the first page brings 10 of them.
        screen.click("rce_tab_todo").waitFor(800).click("通知(12)").waitFor(600);
        RecyclerView rv = list(screen, "notice");
        assertEquals(10, rows(rv).size());

        // A list 150 pixels tall shows only a few rows, so a large scroll reaches its end and asks
        // for the page after the tenth row; afterwards all 12 rows are there.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 150);
        rv.scrollBy(0, 50000);
        screen.waitFor(800);
        List<String> all = rows(rv);
        assertEquals(all.toString(), 12, all.size());
        assertTrue(all.get(11), all.get(11).contains("信息中心周报 16"));
    }

    /** Scrolls a short list view to its end, which asks for the page after the last row. */
    private static void scrollToEnd(RecyclerView rv) {
        // The short upward scroll before the long downward one makes the list move down again even
        // when it already stood at its end.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 150);
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 50000);
    }

    /** Makes the view of each fragment anew, as leaving it and coming back does. */
    private static void rebuild(Fragment... fragments) {
        // detach destroys a fragment's view without destroying the fragment, and attach makes the
        // view again; commitNow runs each step at once, so state kept in the fragment object
        // survives.
        for (Fragment f : fragments) {
            f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
            f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        }
    }

    @Test
    public void aRebuiltNoticeCentreShowsItsTwoTabsAndTheFirstPageAgain() {
        Screen screen = logIn("lina");
        screen.click("rce_tab_todo").waitFor(800);
        // The to-do tab fragment is found by its tag and rebuilt; the notice tab is then tapped by
        // its title without a count.
        rebuild(((FragmentActivity) screen.activity()).getSupportFragmentManager().findFragmentByTag("tab_todo"));
        screen.waitFor(300).click("通知").waitFor(600);
        String first = rows(list(screen, "notice")).get(0);
        rebuild(page(screen, "notice"));
        // The rows held show at once, before the page is fetched again.
        assertEquals(10, list(screen, "notice").getAdapter().getItemCount());

        // After the rest has loaded, rebuilding must show only the first page of ten again,
        // starting with the same row as before.
        scrollToEnd(list(screen, "notice"));
        screen.waitFor(800);
        rebuild(page(screen, "notice"));
        screen.waitFor(800);
        List<String> shown = rows(list(screen, "notice"));
        assertEquals(shown.toString(), 10, shown.size());
        assertEquals(first, shown.get(0));
    }

    @Test
    public void aLoadMoreThatFailsIsTriedAgainOnTheNextScroll() {
        Screen screen = logIn("lina");
        screen.click("rce_tab_todo").waitFor(800).click("通知(12)").waitFor(600);
        // Both the notice list and the search results must reach 12 rows even though the first try
        // to load more failed.
        assertEquals(12, failThenLoadMore(screen, list(screen, "notice")));
        screen.start(new Intent(screen.activity(), SearchMessageActivity.class));
        screen.type("search_bar", "信息中心").waitFor(600);
        assertEquals(12, failThenLoadMore(screen, (RecyclerView) screen.view("recycler_search")));
    }

    /** Scrolls to the end while the server is out of reach, then again with it back; the rows then. */
    private int failThenLoadMore(Screen screen, RecyclerView rv) {
        // Port 1 on the local host is taken as unreachable, so the first load more fails; the real
        // base URL is then restored and the same scroll must load the rest.
        SPUtils.put(RuntimeEnvironment.getApplication(), "ipAddress", "http://127.0.0.1:1/api/");
        scrollToEnd(rv);
        screen.waitFor(600);
        SPUtils.put(RuntimeEnvironment.getApplication(), "ipAddress", servers.baseUrl());
        scrollToEnd(rv);
        screen.waitFor(800);
        return rows(rv).size();
    }

    @Test
    public void leavingTheListBeforeTheAppTokenArrivesOpensNothing() {
        Screen screen = logIn();
        screen.click("rce_tab_todo").waitFor(800);
        // The row tap starts a token request; removing the list page before the answer arrives
        // must leave the main activity on top, with no web view started.
        row(list(screen, "todo"), 0).performClick();
        Fragment todo = page(screen, "todo");
        todo.getParentFragmentManager().beginTransaction().remove(todo).commitNow();
        screen.waitFor(800);
        assertEquals(cn.edu.evlario.nbc.ui.MainActivity.class, screen.activity().getClass());
    }

    @Test
    public void noticeSearchOpensTheNoticesAppAndDeletesOnlyTheChosenRow() {
        Screen screen = logIn();
        screen.start(new Intent(screen.activity(), SearchMessageActivity.class));
        // The term matches two items; deleting the first from the results leaves only the other.
        screen.type("search_bar", "审批").waitFor(600);
        RecyclerView rv = (RecyclerView) screen.view("recycler_search");
        assertEquals(2, rows(rv).size());

        delete(screen, rv, 0, R.id.card_item_action);
        List<String> left = rows(rv);
        assertEquals(1, left.size());
        assertTrue(left.get(0), left.get(0).contains("用车审批"));

        // Tapping the remaining result opens its app with a freshly fetched token.
        row(rv, 0).performClick();
        screen.waitFor(800);
        assertEquals(RceWebViewActivity.class, screen.activity().getClass());
        assertTrue(token(), token().startsWith("token-a01-u001-"));
    }

    @Test
    public void deletingAHistoryEntryRemovesThatEntryAndSavesTheRest() {
        // The history is one string of terms, each followed by a comma; removing 机房 from these
        // three leaves "安全检查,没有这样的通知,".
        SPUtils.put(RuntimeEnvironment.getApplication(), "message_history", "安全检查,机房,没有这样的通知,");
        // No login is needed here, since the search page is started from the login screen and only
        // its saved history is used.
        Screen screen = Screen.launch();
        screen.start(new Intent(screen.activity(), SearchMessageActivity.class));
        android.widget.ListView history = (android.widget.ListView) screen.view("recycler_history");
        for (String entry : new String[]{"机房", "安全检查", "没有这样的通知"}) {
            ((View) Screen.withText(history, entry).getParent()).findViewById(R.id.iv_history_delete).performClick();
            screen.waitFor(100);
            if (entry.equals("机房")) {
                assertEquals("安全检查,没有这样的通知,", SPUtils.get(RuntimeEnvironment.getApplication(), "message_history", ""));
                assertEquals(2, history.getAdapter().getCount());
            }
        }
        // The default "x" would come back if the key were gone, so getting "" shows the key is
        // kept with an empty value once all three entries are deleted.
        assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), "message_history", "x"));
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void aNewLoginAfterLoggingOutStillReachesTheServer() {
        // Logging out and in again in the same run must still reach the server, shown by the
        // counts arriving as on a first login.
        Screen screen = logIn();
        screen.start(new Intent(screen.activity(), cn.edu.evlario.nbc.ui.me.SettingActivity.class));
        screen.click("tv_exit").clickInDialog("确定").waitFor(500);
        screen.logIn("zhangwei", "Nbc@2026").click("rce_tab_todo").waitFor(800);
        assertTrue(screen.texts().toString(), screen.shows("待办(2)"));
        assertEquals("2", ((TextView) screen.view("rce_tab_todo_badge")).getText().toString());
    }

    @Test
    public void aNewSearchAfterLoadingMoreShowsOnlyItsOwnResults() {
        Screen screen = logIn();
        screen.start(new Intent(screen.activity(), SearchMessageActivity.class));
        // Loading more for the first term must not leave its rows in the next search, so the
        // second term shows a single row.
        screen.type("search_bar", "审批").waitFor(600);
        RecyclerView rv = (RecyclerView) screen.view("recycler_search");
        // A short list view scrolled to its end asks for the page after the last row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 150);
        rv.scrollBy(0, 5000);
        screen.waitFor(600);
        screen.type("search_bar", "期末").waitFor(600);

        List<String> found = rows(rv);
        assertEquals(found.toString(), 1, found.size());
        assertTrue(found.get(0).contains("期末考试安排"));
        // The term went into the history.
        assertTrue(String.valueOf(SPUtils.get(RuntimeEnvironment.getApplication(), "message_history", "")).contains("期末,"));
    }

    @Test
    public void appSearchListsMatchingAppsAndOpensOneWithItsToken() {
        Screen screen = logIn();
        screen.start(new Intent(screen.activity(), OASearchActivity.class));
        // The search runs on the keyboard's search action, sent straight to the edit box; a term
        // with no match gives a toast.
        screen.type("search_bar", "不存在");
        ((TextView) screen.view("rce_search_edit")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        screen.waitFor(600);
        assertEquals("未找到相关应用", ShadowToast.getTextOfLatestToast());

        screen.type("search_bar", "审批");
        ((TextView) screen.view("rce_search_edit")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        screen.waitFor(600);
        // One app matches; its open button opens the web view at that app's URL with a token
        // fetched for it.
        RecyclerView rv = (RecyclerView) screen.view("recycler_apps");
        List<String> apps = rows(rv);
        assertEquals(1, apps.size());
        assertTrue(apps.get(0), apps.get(0).contains("办公审批"));

        row(rv, 0).findViewById(R.id.btn_item_open).performClick();
        screen.waitFor(800);
        assertEquals(RceWebViewActivity.class, screen.activity().getClass());
        assertTrue(screen.activity().getIntent().getStringExtra(Const.URL).endsWith("/apps/approval"));
        assertTrue(token(), token().startsWith("token-a01-u001-"));
    }
}
