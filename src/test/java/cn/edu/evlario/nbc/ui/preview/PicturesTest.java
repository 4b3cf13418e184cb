/*
 * Robolectric tests of the chat picture viewer, its grid preview, the quoted-picture viewer, the
 * short-video page and reading QR codes, all driven through the app's Screen helper. The helpers
 * write solid-colour or QR PNGs into a temporary folder and deliver them as image messages from
 * u002. Tests open the viewer by tapping an rc_img view or by starting the activity with the
 * message under Const.MESSAGE. To check which picture is shown, swipe and shownColor read pixel
 * (5,5) of the current page's bitmap. Some tests set the static RongIMClient knobs failingHistory
 * and historyDelayMs to make history loads fail or arrive late.
 */
package cn.edu.evlario.nbc.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.edu.evlario.nbc.FreshServers;
import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.qrcode.QRCodeResultActivity;
import cn.edu.evlario.nbc.reference.ReferenceMessage;
import cn.edu.evlario.nbc.reference.ReferencePicturePagerActivity;
import cn.edu.evlario.nbc.ui.RceWebActivity;
import cn.edu.evlario.nbc.ui.chat.ChatActivity;
import cn.edu.evlario.nbc.ui.forward.ForwardActivity;
import cn.edu.evlario.nbc.ui.group.JoinGroupStatusActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import stubstore.MessageStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;
    /**
     * Holds every PNG and video file the tests write; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Supplies the web servers that serve() puts pictures on; answering gives a base address to
     * which serve appends p.png.
     */
    @Rule
    public final FreshServers servers = new FreshServers();

    @Before
    public void fresh() throws Exception {
        // Runs before every test, so flows that touch external storage, such as saving a picture
        // to the album, start with both storage permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts the picture on a web server of its own, as pictures not yet downloaded are. */
    private Uri serve(Uri picture) throws Exception {
        // Reads the whole PNG into memory and has a server answer it with status 200. The returned
        // URI points at that server rather than at the local file.
        return Uri.parse(servers.answering(200, java.nio.file.Files.readAllBytes(new File(picture.getPath()).toPath())) + "p.png");
    }

    private static Screen logIn() {
        // Every test starts from this logged-in screen chain and navigates on from it.
        return Screen.launch().logIn("zhangwei", "Nbc@2026");
    }

    private Uri png(Bitmap bitmap) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private Uri picture(int color) throws Exception {
        // A 40×30 picture filled with one colour, so any pixel (shownColor reads (5,5)) tells
        // which picture a page shows.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return png(b);
    }

    private Uri qr(String text) throws Exception {
        // Encodes the text as a 200×200 QR matrix with a UTF-8 hint, so Chinese text such as
        // 周三下午三点 decodes back unchanged.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Copies the matrix pixel by pixel: a set module becomes black and every other pixel
        // white.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return png(b);
    }

    private static Message fromLina(Uri picture) {
        // A private message from u002 in u002's chat. The same file URI is passed for both URIs
        // ImageMessage.obtain takes, so thumbnail and full picture are identical.
        return MessageStore.deliver(PRIVATE, "u002", "u002", ImageMessage.obtain(picture, picture));
    }

    /** Red, green and blue pictures from Lina, oldest first; gives the green one between them. */
    private Message greenBetweenRedAndBlue() throws Exception {
        // Delivery order sets the order in the chat, so red is the oldest and blue the newest,
        // with green between them.
        fromLina(picture(Color.RED));
        Message green = fromLina(picture(Color.GREEN));
        fromLina(picture(Color.BLUE));
        return green;
    }

    /** The shown views with that id, top to bottom. */
    private static List<View> all(View v, int id, List<View> out) {
        // A hidden view prunes its whole subtree, so children of a hidden parent are never
        // counted. Depth-first pre-order adds parents before their children.
        if (!v.isShown()) return out;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        }
        return out;
    }

    private static List<View> all(Screen s, String id) {
        Activity a = s.activity();
        // Resolves the id name, such as "rc_img", to the app's resource id and searches from the
        // window's decor view.
        return all(a.getWindow().getDecorView(), a.getResources().getIdentifier(id, "id", a.getPackageName()), new ArrayList<>());
    }

    private static View clickable(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** Drags the pager by dx (to the left when negative), lets it settle and gives the colour then shown. */
    private static int swipe(Screen s, int dx) {
        // Drags through the centre of the window.
        View root = s.activity().getWindow().getDecorView();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        // One ACTION_DOWN, ten ACTION_MOVE events 10 ms apart and an ACTION_UP at t+110. For dx =
        // 200, the finger is at x+20, x+40, … x+200. A positive dx drags the content right,
        // towards the older picture.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Gives the pager 300 ms of idle time before the frames below are drawn.
        s.waitFor(300);
        // Robolectric draws no frames of its own: these let the pager finish its scroll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        root.draw(canvas);
        // Settles pending work, then reads the colour of the page that ended up current.
        s.settle();
        return shownColor(s);
    }

    /** Opens the picture (the index-th shown in the chat) in the viewer. */
    private static Screen openPicture(Screen s, int index) {
        // Waits until at least index+1 pictures are shown, so get(index) below exists.
        s.until(() -> all(s, "rc_img").size() > index);
        clickable(all(s, "rc_img").get(index)).performClick();
        s.waitFor(500);
        // Fails at once if the tap did not open the conversation picture viewer.
        assertEquals(ConversationPicturesPagerActivity.class, s.activity().getClass());
        return s;
    }

    private static ViewPager pager(Screen s) {
        return (ViewPager) s.view("viewpager");
    }

    /** The picture view of the page on screen. */
    private static ImageView page(Screen s) {
        // The pager keeps neighbouring pages laid out too. Each page's picture view carries its
        // position as an Integer tag, and the one whose tag equals getCurrentItem is the page on
        // screen.
        for (View v : all(s, "rc_photoView")) {
            if (Integer.valueOf(pager(s).getCurrentItem()).equals(v.getTag())) return (ImageView) v;
        }
        throw new AssertionError("no picture on page " + pager(s).getCurrentItem());
    }

    /** Lets background work go on until done, for 5 s at most. */
    private static int shownColor(Screen s) {
        // Pictures load in the background, so this waits until the current page has a drawable
        // before reading it.
        s.until(() -> page(s).getDrawable() != null);
        // Expects a BitmapDrawable. On the 40×30 solid pictures, pixel (5,5) equals the fill
        // colour, such as Color.GREEN.
        return ((BitmapDrawable) page(s).getDrawable()).getBitmap().getPixel(5, 5);
    }

    /** Long-presses the page on screen and waits for its option list. */
    private static List<String> longPress(Screen s) {
        // Keeps the latest dialog from before the press, so the wait below only ends on a new
        // dialog that is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        page(s).performLongClick();
        s.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        // Collects each list item's text in order, such as 保存图片, 转发给朋友, 取消.
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i).toString());
        return items;
    }

    private static Object latest(Conversation.ConversationType type, String id) {
        // Returns the conversation's latest message content as Object; callers cast it or check it
        // with instanceof.
        return MessageStore.get().conversation(type, id).getLatestMessage();
    }

    @Test
    public void imagePluginSendsThePickedPictureWhichOpensFullScreen() throws Exception {
        Uri photo = picture(Color.RED);
        Screen s = logIn().openChat("private", "u002", "李娜");
        s.click("rc_plugin_toggle");
        Screen.tap(Screen.withText(s.activity().getWindow().getDecorView(), "图片"));
        // The first started activity must be the content picker.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // The picker's for-result request is then answered with RESULT_OK and the photo's URI, as
        // if the user had chosen it.
        ShadowActivity.IntentForResult forResult = shadowOf(s.activity()).getNextStartedActivityForResult();
        shadowOf(s.activity()).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().setData(photo));
        s.waitFor(500);

        // The sent message must carry the picked file as its local URI.
        ImageMessage sent = (ImageMessage) latest(PRIVATE, "u002");
        assertEquals(photo, sent.getLocalUri());
        openPicture(s, 0);
        assertEquals(Color.RED, shownColor(s));
    }

    @Test
    public void viewerPagesThroughTheChatsPicturesOnly() throws Exception {
        Screen s = logIn();
        fromLina(picture(Color.RED));
        MessageStore.deliver(PRIVATE, "u002", "u002", TextMessage.obtain("中间一句话"));
        fromLina(picture(Color.GREEN));
        fromLina(picture(Color.BLUE));
        openPicture(s.openChat("private", "u002", "李娜"), 1);
        assertEquals(Color.GREEN, shownColor(s));
        // Swiping right twice from green shows red both times: the second drag finds no older
        // picture and stays on red.
        assertEquals(Color.RED, swipe(s, 200));
        assertEquals(Color.RED, swipe(s, 200));
        // Two left swipes go green, then blue.
        swipe(s, -200);
        assertEquals(Color.BLUE, swipe(s, -200));
        // A drag past the last picture that stays on the page keeps the viewer open.
        assertEquals(Color.BLUE, swipe(s, -100));
        // A tap on the picture closes the viewer and returns to the chat.
        Screen.tap(page(s));
        s.settle();
        assertEquals(ChatActivity.class, s.activity().getClass());
    }

    @Test
    public void longPressSavesAndForwardsThePicture() throws Exception {
        Screen s = logIn();
        MessageStore.deliver(GROUP, "g01", "u003", TextMessage.obtain("大家好"));
        fromLina(picture(Color.RED));
        openPicture(s.openChat("private", "u002", "李娜"), 0);
        // A plain picture has no QR entry among its three options.
        assertEquals(java.util.Arrays.asList("保存图片", "转发给朋友", "取消"), longPress(s));
        // The slow scan for a code found none, and its thread has ended.
        assertTrue(s.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> java.util.Arrays.stream(trace)
                .anyMatch(f -> f.getClassName().startsWith(ConversationPicturesPagerActivity.class.getName() + "$")))));
        // Saving shows a toast and leaves exactly one file in the save folder.
        s.pickInDialog("保存图片").waitFor(1000);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(RongUtils.getImageSavePath(s.activity())).list().length);

        longPress(s);
        // Forwarding opens ForwardActivity. Picking the group and confirming makes an image the
        // group's latest message.
        s.pickInDialog("转发给朋友").waitFor(500);
        assertEquals(ForwardActivity.class, s.activity().getClass());
        s.click("教务工作群").clickInDialog("确定").waitFor(300);
        assertTrue(latest(GROUP, "g01") instanceof ImageMessage);
    }

    @Test
    public void longPressReadsTheQrCodeInThePicture() throws Exception {
        Screen s = logIn();
        fromLina(qr("周三下午三点 行政楼201"));
        openPicture(s.openChat("private", "u002", "李娜"), 0);
        // A picture holding a code adds 识别图中二维码 as the third option.
        assertEquals(java.util.Arrays.asList("保存图片", "转发给朋友", "识别图中二维码", "取消"), longPress(s));
        s.pickInDialog("识别图中二维码").waitFor(500);
        assertEquals(QRCodeResultActivity.class, s.activity().getClass());
        // The result screen must show the decoded text.
        assertTrue(s.texts().toString(), s.shows("周三下午三点 行政楼201"));
    }

    @Test
    public void gridSelectsUpToNineThenForwardsAndDeletes() throws Exception {
        Screen s = logIn();
        MessageStore.deliver(GROUP, "g01", "u003", TextMessage.obtain("大家好"));
        for (int i = 0; i < 10; i++) fromLina(picture(Color.rgb(20 * i, 0, 0)));
        // The viewer's "more" button opens the grid of all ten, grouped under 本周 because every
        // picture was just sent.
        openPicture(s.openChat("private", "u002", "李娜"), 0).click("more").waitFor(500);
        assertEquals(ConversationPicturesPreviewActivity.class, s.activity().getClass());
        assertEquals(10, all(s, "imageView").size());
        assertTrue(s.texts().toString(), s.shows("本周"));

        // Enters selection mode and taps all ten boxes. The tenth is refused with the nine-picture
        // limit dialog, leaving 已选择9张.
        s.click("rc_action_bar_ok");
        List<View> boxes = all(s, "checkbox");
        for (View box : boxes) Screen.tap(box);
        s.settle();
        assertEquals(ConversationPicturesPreviewActivity.class, s.activity().getClass());
        assertTrue(s.dialogTexts().toString(), s.dialogTexts().contains("最多只能选择9张"));
        s.clickInDialog("我知道了");
        assertTrue(s.texts().toString(), s.shows("已选择9张"));

        // Leaving and re-entering selection mode clears the nine picks, so two taps give 已选择2张.
        s.click("rc_action_bar_ok").click("rc_action_bar_ok");
        Screen.tap(all(s, "checkbox").get(0));
        Screen.tap(all(s, "checkbox").get(1));
        s.settle();
        assertTrue(s.texts().toString(), s.shows("已选择2张"));
        s.click("bottom_transfer");
        assertEquals(ForwardActivity.class, s.activity().getClass());
        s.click("教务工作群").clickInDialog("确定").waitFor(300);
        // Forwarding the two picks puts exactly two image messages into g01.
        assertEquals(2, MessageStore.get().history(GROUP, "g01", java.util.Collections.singletonList("RC:ImgMsg"), 0, 10, false).size());

        // After forwarding, the grid is back with both picks still selected, so deleting removes
        // them: 10 − 2 = 8 in the grid and in the store.
        assertEquals(ConversationPicturesPreviewActivity.class, s.activity().getClass());
        s.click("bottom_delete").clickInDialog("确定").waitFor(300);
        assertEquals(8, all(s, "imageView").size());
        assertEquals(8, MessageStore.get().history(PRIVATE, "u002", java.util.Collections.singletonList("RC:ImgMsg"), 0, 10, false).size());
    }

    @Test
    public void quotedPictureFromTheServerOpensInItsOwnViewer() throws Exception {
        Screen s = logIn();
        Uri remote = serve(picture(Color.BLUE));
        // No local URI, only a remote one, so the picture must be fetched from the server.
        ImageMessage onServer = ImageMessage.obtain(remote, null);
        onServer.setRemoteUri(remote);
        MessageStore.deliver(PRIVATE, "u002", "u002", onServer);
        s.openChat("private", "u002", "李娜");
        s.until(() -> !all(s, "rc_img").isEmpty());
        // Long-pressing the chat picture, choosing 引用 and sending text makes a ReferenceMessage
        // the latest message.
        clickable(all(s, "rc_img").get(0)).performLongClick();
        s.settle();
        s.pickInDialog("引用").waitFor(500);
        s.type("rc_edit_text", "就是这张").click("rc_send_toggle").waitFor(300);
        assertTrue(latest(PRIVATE, "u002") instanceof ReferenceMessage);

        // Tapping the quoted area opens the reference viewer, which shows the blue picture fetched
        // from the server and offers saving.
        s.click("rce_reference_refer_area").waitFor(1000);
        assertEquals(ReferencePicturePagerActivity.class, s.activity().getClass());
        assertEquals(Color.BLUE, shownColor(s));
        assertEquals(java.util.Arrays.asList("保存图片", "转发给朋友", "取消"), longPress(s));
        s.pickInDialog("保存图片").waitFor(500);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortVideoShowsItsLengthAndPlaysInTheViewer() throws Exception {
        Screen s = logIn();
        // A 2048-byte file of zeros with an 8-second duration; the chat shows that length as 00:08
        // under the green thumbnail.
        File video = tmp.newFile("班会.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        SightMessage sight = SightMessage.obtain(Uri.fromFile(video), 8);
        sight.setThumbUri(picture(Color.GREEN));
        MessageStore.deliver(PRIVATE, "u002", "u002", sight);
        s.openChat("private", "u002", "李娜");
        assertTrue(s.texts().toString(), s.shows("00:08"));
        // Tapping the thumbnail opens the pager, which shows the file name and one playback view
        // but no play button.
        s.click("rce_sight_thumb").waitFor(500);
        assertEquals(ConversationPicturesPagerActivity.class, s.activity().getClass());
        assertTrue(s.texts().toString(), s.shows("班会.mp4"));
        assertEquals(1, all(s, "playbackView").size());
        assertEquals(0, all(s, "play_sight_message").size());
    }

    /** Starts the viewer on a picture of a code that says this, long-presses and picks the code. */
    private Screen readCode(Screen s, String text) throws Exception {
        // Starts the viewer directly on the new message, asserts the code option is offered, picks
        // it and waits 1 s for the result.
        Message m = fromLina(qr(text));
        s.start(new Intent(s.activity(), ConversationPicturesPagerActivity.class).putExtra(Const.MESSAGE, m)).waitFor(300);
        assertTrue(longPress(s).contains("识别图中二维码"));
        return s.pickInDialog("识别图中二维码").waitFor(1000);
    }

    @Test
    public void codeResultsOpenTheLinkTheGroupChatOrTheJoinScreen() throws Exception {
        Screen s = logIn();
        // A plain link, whose upper-case scheme is kept, opens the web screen with the text
        // unchanged as its url extra.
        readCode(s, "HTTPS://www.example.com/Notice?id=A7");
        assertEquals(RceWebActivity.class, s.activity().getClass());
        assertEquals("HTTPS://www.example.com/Notice?id=A7", s.activity().getIntent().getStringExtra("url"));

        String join = "https://im.example.com/join?key=";
        readCode(s, join + URLEncoder.encode("rce://group&g01", "utf-8"));
        assertEquals(ChatActivity.class, s.activity().getClass());
        assertTrue(s.texts().toString(), s.shows("教务工作群"));

        // With u001 removed from g02's members, the same kind of link opens the join screen
        // showing g02's name instead.
        Store.get().group("g02").memberIds.remove("u001");
        readCode(s, join + URLEncoder.encode("rce://group&g02", "utf-8"));
        assertEquals(JoinGroupStatusActivity.class, s.activity().getClass());
        assertTrue(s.texts().toString(), s.shows("信息中心"));

        // With no active network, reading a link only shows a toast and the viewer stays open.
        shadowOf((android.net.ConnectivityManager) s.activity().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        readCode(s, "https://www.example.com/notice");
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(ConversationPicturesPagerActivity.class, s.activity().getClass());
    }

    private static Screen view(Screen s, Class<?> screen, Message m) {
        // Starts the given screen on the message under Const.MESSAGE and waits 300 ms.
        return s.start(new Intent(s.activity(), screen).putExtra(Const.MESSAGE, m)).waitFor(300);
    }

    @Test
    public void swipingToABurnPictureMarksItReadAndStartsItsCountdown() throws Exception {
        Screen s = logIn();
        Message[] burn = new Message[2];
        for (int i = 0; i < 2; i++) {
            // Two burn-after-reading pictures with a 30 s timer: red first, then green.
            Uri p = picture(i == 0 ? Color.RED : Color.GREEN);
            ImageMessage content = ImageMessage.obtain(p, p);
            content.setDestruct(true);
            content.setDestructTime(30);
            burn[i] = MessageStore.deliver(PRIVATE, "u002", "u002", content);
        }
        // Opens on green (the newer one) and swipes back to red. This must set red's read time in
        // the store.
        view(s, ConversationPicturesPagerActivity.class, burn[1]);
        assertEquals(Color.RED, swipe(s, 200));
        assertTrue(MessageStore.get().message(burn[0].getMessageId()).getReadTime() > 0);
        // Climbs from the picture view to the pager's direct child, which holds that page's
        // countdown.
        View item = page(s);
        while (item.getParent() != pager(s)) item = (View) item.getParent();
        TextView countDown = item.findViewById(cn.edu.evlario.nbc.R.id.rc_count_down);
        s.waitFor(1200);
        // After 1.2 s the countdown must show 10 to 30, so it has started from 30 and is ticking.
        assertTrue(countDown.getText().toString(), countDown.isShown() && countDown.getText().toString().matches("[12][0-9]|30"));
    }

    @Test
    public void failedFetchesStillShowThePictureAndTheEdgeAsksAgain() throws Exception {
        Screen s = logIn();
        Message green = greenBetweenRedAndBlue();
        // With FRONT history loads failing, green still shows, but swiping right finds no older
        // page and stays green.
        RongIMClient.failingHistory = RongCommonDefine.GetMessageDirection.FRONT;
        view(s, ConversationPicturesPagerActivity.class, green);
        assertEquals(Color.GREEN, shownColor(s));
        assertEquals(Color.GREEN, swipe(s, 200));
        // Once loads work again, a round trip through blue lets the left edge ask again, and red
        // appears.
        RongIMClient.failingHistory = null;
        assertEquals(Color.BLUE, swipe(s, -200));
        swipe(s, 200);
        assertEquals(Color.RED, swipe(s, 200));

        // The same for BEHIND: swiping left first stays on green. After the failure is cleared, a
        // right-and-back round trip lets the newer blue page load.
        RongIMClient.failingHistory = RongCommonDefine.GetMessageDirection.BEHIND;
        view(s, ConversationPicturesPagerActivity.class, green);
        assertEquals(Color.GREEN, swipe(s, -200));
        RongIMClient.failingHistory = null;
        swipe(s, 200);
        swipe(s, -200);
        assertEquals(Color.BLUE, swipe(s, -200));
    }

    @Test
    public void viewerTakesItsFirstPagesLateAndDropsThemOnceClosed() throws Exception {
        Screen s = logIn();
        Message green = greenBetweenRedAndBlue();
        // Pages that come after the pager's first layout: it then holds only the page shown and
        // its neighbours, none of the first pages it jumped from.
        RongIMClient.historyDelayMs = 100;
        // With history arriving 100 ms late, the pager ends up with exactly three children: the
        // page shown and its two neighbours.
        view(s, ConversationPicturesPagerActivity.class, green);
        assertEquals(Color.GREEN, shownColor(s));
        assertEquals(3, pager(s).getChildCount());

        RongIMClient.historyDelayMs = 1000;
        // The 1 s history reply comes after back has closed the viewer. The 1.5 s wait lets it
        // land with the screen gone.
        view(s, ConversationPicturesPagerActivity.class, green).back().waitFor(1500);
    }

    /** Pictures from 李娜 put straight into the store, oldest first. */
    private static List<Message> stored(Uri picture, long... sentTimes) {
        List<Message> out = new ArrayList<>();
        for (long t : sentTimes) {
            // Inserted straight into the store as received messages with the given sent times,
            // with no delivery step.
            out.add(MessageStore.get().insert(PRIVATE, "u002", "u002", Message.MessageDirection.RECEIVE,
                    Message.SentStatus.RECEIVED, ImageMessage.obtain(picture, picture), t));
        }
        return out;
    }

    @Test
    public void gridDeletesItsTopPictureWhileOlderRemainAndHeadsTheTopOnceReached() throws Exception {
        Screen s = logIn();
        // One picture more than the grid's first page of older ones.
        List<Message> all = stored(picture(Color.RED), new long[501]);
        // Opens the grid on the newest picture and scrolls to the top. While older pictures remain
        // unloaded, no date header is shown there.
        view(s, ConversationPicturesPreviewActivity.class, all.get(500));
        RecyclerView grid = (RecyclerView) s.view("recycle_view");
        grid.scrollToPosition(0);
        s.waitFor(300);
        assertTrue(all(s, "title_date").isEmpty());
        s.click("rc_action_bar_ok");
        // Selects the top picture and deletes it; it must be gone from the store.
        Screen.tap(all(s, "checkbox").get(0));
        s.click("bottom_delete").clickInDialog("确定").waitFor(300);
        assertNull(MessageStore.get().message(all.get(0).getMessageId()));

        // Scrolling down and back up past the top loads the rest. With the top now reached,
        // exactly one date header heads the grid.
        grid.scrollBy(0, 50);
        grid.scrollBy(0, -1000);
        s.waitFor(300);
        assertEquals(1, all(s, "title_date").size());
    }

    @Test
    public void gridHeadsAPictureOfTheSameMonthLastYearWithItsMonth() throws Exception {
        Screen s = logIn();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // One picture from a year ago today and one at time 0. The grid opens on the time-0 one,
        // and the year-old picture is headed by its month in the app's month format.
        List<Message> two = stored(picture(Color.RED), lastYear.getTimeInMillis(), 0);
        view(s, ConversationPicturesPreviewActivity.class, two.get(1));
        String month = new SimpleDateFormat(s.activity().getString(cn.edu.evlario.nbc.R.string.rce_title_format_month)).format(lastYear.getTime());
        assertTrue(s.texts().toString(), s.shows(month));
    }
}
