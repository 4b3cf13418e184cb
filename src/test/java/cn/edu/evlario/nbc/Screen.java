package cn.edu.evlario.nbc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app under Robolectric as a person would: starts the launcher, follows each activity
 * that the shown one starts, types, clicks and reads the visible texts. Used by the tests and by
 * AppStart (the README's start command).
 */
public class Screen {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the activity that the manifest names as launcher. */
    public static Screen launch() {
        Context context = RuntimeEnvironment.getApplication();
        Screen screen = new Screen();
        screen.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return screen;
    }

    /** Logs in on the login screen shown, with the agreement ticked. */
    public Screen logIn(String account, String password) {
        type("loginAccount", account).type("loginPwd", password);
        if (!((android.widget.CheckBox) view("agreement_cbox")).isChecked()) {
            click("agreement_cbox");
        }
        click("loginButton").waitFor(1500);
        // The loading screen opens the main screen again two seconds after it opened; let that pass.
        for (int i = 0; i < 50 && activity() instanceof cn.edu.evlario.nbc.ui.login.LoadingDataActivity; i++) {
            waitFor(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return settle();
    }

    /** Opens a conversation through the app's own link, rong://<package>/conversation/<type>. */
    public Screen openChat(String type, String targetId, String title) {
        return start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rong://cn.edu.evlario.nbc/conversation/"
                + type + "?targetId=" + targetId + (title == null ? "" : "&title=" + title)))).waitFor(800);
    }

    /** Starts the activity that the intent resolves to, as the system would. */
    public Screen start(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("no activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            if (singleTask(context, component)) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass() == type) {
                        // As Android does: the activities above it go, and it gets the intent.
                        while (stack.size() > i + 1) {
                            stack.remove(stack.size() - 1).pause().stop().destroy();
                        }
                        top().pause().newIntent(intent).resume();
                        settle();
                        return this;
                    }
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (!stack.isEmpty()) {
                top().pause();
            }
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        settle();
        return this;
    }

    private static boolean singleTask(Context context, ComponentName component) {
        try {
            int mode = context.getPackageManager().getActivityInfo(component, 0).launchMode;
            return mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity activity() {
        return top().get();
    }

    /** Runs the main looper and follows the activities started or finished meanwhile. */
    public Screen settle() {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            // Newest first here: several at once (TaskStackBuilder) start oldest first.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            if (!started.isEmpty()) {
                for (Intent next : started) {
                    start(next);
                }
                continue;
            }
            boolean topFinished = activity().isFinishing();
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                if (stack.get(i).get().isFinishing()) {
                    Activity done = stack.get(i).get();
                    if (i > 0 && shadowOf(done).getResultIntent() != null) {
                        try {
                            shadowOf(stack.get(i - 1).get()).receiveResult(done.getIntent(),
                                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // it was not started for a result
                        }
                    }
                    stack.remove(i).pause().stop().destroy();
                }
            }
            if (topFinished && !activity().isFinishing()) {
                top().resume();
                continue;
            }
            return this;
        }
        return this;
    }

    /** Lets background work (network calls, timers) finish for up to the given time. */
    public Screen waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            settle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    public View view(String idName) {
        Activity a = activity();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    /** Types into the view with that id, or into the first text box inside it. */
    public Screen type(String idName, String text) {
        View v = view(idName);
        EditText edit = v instanceof EditText ? (EditText) v : firstEditText(v);
        if (edit == null) {
            throw new AssertionError(idName + " holds no text box");
        }
        edit.requestFocus();
        edit.setText(text);
        return settle();
    }

    /** Clicks the view with that id, or else the shown view whose text is exactly that. */
    public Screen click(String idOrText) {
        Activity a = activity();
        int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
        View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
        if (v == null) {
            v = withText(a.getWindow().getDecorView(), idOrText);
        }
        if (v == null) {
            throw new AssertionError("nothing to click: " + idOrText + " on " + a.getClass().getSimpleName());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return settle();
    }

    public Screen back() {
        activity().onBackPressed();
        return settle();
    }

    /** The texts of the shown text views, hints of empty boxes included, top to bottom. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), out);
        return out;
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    /** The shown text view whose text is exactly that; fails when there is none. */
    public TextView shownText(String text) {
        View v = withText(activity().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError(text + " not shown: " + texts());
        }
        return (TextView) v;
    }

    /** Waits up to about five seconds for the condition; tells whether it came about. */
    public boolean until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            waitFor(100);
        }
        return done.getAsBoolean();
    }

    /** The texts of the dialog shown last. */
    public List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks the view of the dialog shown last whose text is exactly that. */
    public Screen clickInDialog(String text) {
        View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in the dialog: " + dialogTexts());
        }
        v.performClick();
        return settle();
    }

    /** The items of the list dialog (a long-press menu) shown last. */
    public List<String> menuItems() {
        android.widget.ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(list.getItemAtPosition(i).toString());
        }
        return out;
    }

    /** Picks the item of the list dialog (a long-press menu) shown last. */
    public Screen pickInDialog(String item) {
        android.widget.ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = menuItems().indexOf(item);
        if (i < 0) {
            throw new AssertionError("no " + item + " in the menu " + menuItems());
        }
        list.performItemClick(list.getChildAt(i), i, i);
        return settle();
    }

    /** Draws the screen into a PNG file. */
    public File save(File file) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = firstEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A finger tap on the middle of the view, as its window hands it down (the screen not yet settled). */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The shown view under v whose text is exactly that, or null. */
    public static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 || !(t instanceof EditText) ? t.getText() : t.getHint();
            if (s != null && s.toString().trim().length() > 0) out.add(s.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
