/*
 * Drives the moments screens end to end under Robolectric through a Screen that logs in, clicks
 * views by name or text, types and goes back, and asserts on the current activity class, list row
 * counts and the texts shown. Tests also call MomentStore and Store directly, both to seed data
 * the UI must then show and to check what the UI wrote. The shared stores and the chat client are
 * reset before each test, so counts such as three feed rows or a badge of 2 come from the seeded
 * data alone. A content provider serving ten picture rows feeds the picker test, and a local HTTP
 * server serving one PNG feeds the preview test.
 */
package io.rongcloud.moment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.evlario.nbc.Screen;
import io.rong.imlib.RongIMClient;
import io.rongcloud.moment.kit.activity.PrivateMomentActivity;
import io.rongcloud.moment.kit.activity.PublicMomentActivity;
import io.rongcloud.moment.kit.activity.PublishMomentActivity;
import io.rongcloud.moment.kit.activity.SelectPicturesActivity;
import stubstore.MessageStore;
import stubstore.MomentStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    /**
     * Runs before each test. Without it, a post published in one test would sit at index 0 of
     * feeds(null) in the next, and the expected row and badge counts would drift.
     */
    @Before
    public void freshStores() {
        Store.reset();
        MessageStore.reset();
        MomentStore.reset();
        RongIMClient.resetForTests();
    }

    /**
     * Logs in and opens the Me tab, with a wait after each step, and returns the same Screen so
     * callers can keep chaining.
     */
    private static Screen meTab() {
        return Screen.launch().logIn("zhangwei", "Nbc@2026").waitFor(500).click("rce_tab_me").waitFor(500);
    }

    /**
     * getItemCount counts every adapter item, not only the rows laid out on screen. The cast fails
     * with ClassCastException if the named view is not a RecyclerView.
     */
    private static int rows(Screen screen, String list) {
        return ((RecyclerView) screen.view(list)).getAdapter().getItemCount();
    }

    @Test
    public void theMeTabOpensThePublicFeedNewestFirstAndMyOwnMoments() {
        Screen screen = meTab();
        screen.click("liv_all_moment").waitFor(500);
        assertEquals(PublicMomentActivity.class, screen.activity().getClass());
        assertEquals(3, rows(screen, "rcm_feed_list"));
        // Joining all shown texts with "|" lets indexOf compare positions, so the three seeded
        // posts must appear in exactly this order.
        String feed = String.join("|", screen.texts());
        assertTrue(feed, feed.indexOf("本周五前") < feed.indexOf("校园网维护") && feed.indexOf("校园网维护") < feed.indexOf("新学期"));

        // Own moments must include the post with "新学期" but not the one with "校园网维护", so the seeded
        // data marks that post as another user's.
        screen.back().click("liv_me_moment").waitFor(500);
        assertEquals(PrivateMomentActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("新学期教务安排已发布"));
        assertTrue(!screen.shows("校园网维护"));
    }

    @Test
    public void likesAndCommentsShowOnTheFeedAndAPostComesFirst() {
        Screen screen = meTab().click("liv_all_moment").waitFor(500);
        // Clicking by text acts on the first matching view, here the first post in the feed. The
        // like line then shows a heart followed by the current user's display name.
        screen.click("赞").waitFor(300);
        assertTrue(screen.texts().toString(), screen.shows("♥张伟"));
        screen.click("评论").type("rcm_comment_input", "好的").click("rcm_comment_send").waitFor(300);
        assertTrue(screen.texts().toString(), screen.shows("张伟：好的"));

        // Publishing returns to the public feed, and the new post must be index 0 of feeds(null),
        // newest first in the store as well as on screen.
        screen.click("发布").type("rcm_publish_input", "今天的例会改到三点").click("rcm_title_right").waitFor(500);
        assertEquals(PublicMomentActivity.class, screen.activity().getClass());
        assertEquals("今天的例会改到三点", MomentStore.get().feeds(null).get(0).text);
        assertTrue(screen.shows("今天的例会改到三点"));
    }

    /** The phone's gallery: ten pictures in the album 相机. */
    public static class Gallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection, args and sort and returns rows 1 to 10, each with the album name in
         * its second column. MatrixCursor.addRow requires the array length to equal the column
         * count, so the projection must have exactly two columns or the call throws
         * IllegalArgumentException.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (int i = 1; i <= 10; i++) cursor.addRow(new Object[]{i, "相机"});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        /**
         * Writes are no-ops, so nothing the picker does can change the ten rows.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private static void pick(Screen screen, int... positions) {
        RecyclerView grid = (RecyclerView) screen.view("rcm_pictures_grid");
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so a
        // position outside the visible grid ends in a NullPointerException here.
        for (int p : positions) grid.findViewHolderForAdapterPosition(p).itemView.performClick();
    }

    @Test
    public void aPostTakesPicturesFromTheGalleryUpToNine() {
        org.robolectric.Robolectric.buildContentProvider(Gallery.class).create("media");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES");
        Screen screen = meTab().click("liv_all_moment").waitFor(500).click("发布");
        screen.click("＋ 图片");
        assertEquals(SelectPicturesActivity.class, screen.activity().getClass());
        pick(screen, 0, 1);
        // After two picks, the title shows the count against the limit of 9.
        assertEquals("完成(2/9)", ((TextView) screen.view("rcm_title_right")).getText().toString());
        screen.click("rcm_title_right");
        assertEquals(PublishMomentActivity.class, screen.activity().getClass());

        // Seven more at most: the eighth is refused.
        screen.click("＋ 图片");
        // Two pictures are already attached, so the picker allows 9 - 2 = 7. The first seven
        // clicks succeed, the eighth raises the toast, and the title stops at 7/7.
        pick(screen, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals("最多只能选择7张图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("完成(7/7)", ((TextView) screen.view("rcm_title_right")).getText().toString());
        // Back leaves the picker without confirming, so the post keeps only its first 2 pictures,
        // as checked at the end.
        screen.back();

        screen.type("rcm_publish_input", "两张照片").click("rcm_title_right").waitFor(500);
        assertEquals(PublicMomentActivity.class, screen.activity().getClass());
        MomentStore.Feed feed = MomentStore.get().feeds(null).get(0);
        assertEquals("两张照片", feed.text);
        assertEquals(2, feed.images.size());
    }

    @Test
    public void othersRepliesRaiseTheBadgeAndTheHistoryClearsIt() {
        Screen screen = meTab();
        // The seeded data alone gives a badge of 2. One more comment, from users.get(2) on
        // feeds(null).get(2), raises the feed header to 3 new messages.
        assertEquals("2", ((TextView) screen.view("tv_moment_remind")).getText().toString());
        String mine = MomentStore.get().feeds(null).get(2).id;
        MomentStore.get().comment(Store.get().users.get(2).id, mine, "已阅", null);
        screen.click("liv_all_moment").waitFor(500);
        assertTrue(screen.texts().toString(), screen.shows("3条新消息"));

        screen.click("3条新消息").waitFor(500);
        // The history lists one row per new message (2 seeded + 1 added = 3). Going back twice
        // from it must hide the badge.
        assertEquals(3, rows(screen, "rcm_history_list"));
        assertTrue(screen.texts().toString(), screen.shows("已阅"));
        screen.back().back().waitFor(500);
        assertTrue(!screen.view("tv_moment_remind").isShown());
    }

    @Test
    public void aReplyFromSomeoneWithoutAPortraitShowsTheirName() {
        Screen screen = meTab().click("liv_all_moment").waitFor(500);
        String who = Store.get().users.get(2).id;
        MomentStore.get().comment(who, MomentStore.get().feeds(null).get(2).id, "已阅", null);
        // The user info has a null portrait, so the history row must fall back to showing the
        // name.
        io.rong.imkit.RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(who, "没头像", null));
        screen.back().click("liv_all_moment").waitFor(500).click("3条新消息").waitFor(500);
        assertTrue(screen.texts().toString(), screen.shows("没头像"));
    }

    @Test
    public void theUserCacheHoldsTheSizeSetForIt() {
        // With a size of 1, caching u003 evicts u002. The finally block restores 150 because the
        // setting is static and would otherwise carry into later tests in the same JVM.
        RongMomentKit.setUserInfoCacheSize(1);
        try {
            RongMomentKit.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo("u002", "李娜", null));
            RongMomentKit.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo("u003", "王强", null));
            assertEquals(null, RongMomentKit.getInstance().getUserInfoFromCache("u002"));
        } finally {
            RongMomentKit.setUserInfoCacheSize(150);
        }
    }

    @Test
    public void aFeedPictureOpensFullScreenWithItsActions() throws Exception {
        // Writes an 8x8 PNG to the cache dir so the server can serve real image bytes.
        java.io.File png = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        final byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
        // Port 0 binds any free port. The actual port is read back when the URL is built.
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the same PNG and status 200.
        http.createContext("/", ex -> { ex.sendResponseHeaders(200, bytes.length); ex.getResponseBody().write(bytes); ex.close(); });
        http.start();
        // The new post is the newest, so it comes first in the feed, and findViewById's first
        // rcm_feed_images belongs to it.
        MomentStore.get().publish(Store.get().users.get(1).id, "看图",
                java.util.Collections.singletonList("http://127.0.0.1:" + http.getAddress().getPort() + "/p.png"));
        Screen screen = meTab().click("liv_all_moment").waitFor(500);
        android.view.ViewGroup images = (android.view.ViewGroup) screen.activity().findViewById(io.rongcloud.moment.R.id.rcm_feed_images);
        images.getChildAt(0).performClick();
        screen.settle().waitFor(300);
        assertEquals(io.rongcloud.moment.kit.activity.MomentImagePreviewActivity.class, screen.activity().getClass());
        View page = screen.activity().getWindow().getDecorView();
        // The post has one picture, so the preview shows index 1 of 1.
        assertEquals("1/1", ((TextView) page.findViewById(io.rongcloud.moment.R.id.rcm_preview_index)).getText().toString());
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Not in the image cache: it is downloaded first, then saved.
        io.rong.imageloader.core.ImageLoader.getInstance().getDiskCache().clear();
        // A long click on the picture opens the dialog that holds the save action.
        page.findViewById(io.rongcloud.moment.R.id.rc_photoView).performLongClick();
        screen.settle();
        screen.clickInDialog("保存图片").waitFor(500);
        // The server is stopped only after the save, because with the disk cache cleared the
        // picture has to be downloaded from it first.
        http.stop(0);
        assertEquals("图片已保存至相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The save must insert exactly one row through the content resolver.
        assertEquals(1, org.robolectric.Shadows.shadowOf(screen.activity().getContentResolver()).getInsertStatements().size());
    }
}
