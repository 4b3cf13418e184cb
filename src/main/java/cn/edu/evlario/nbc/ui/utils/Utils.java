/*
 * Static helpers shared across screens. They show toasts, switch the status bar between a white
 * light style and the primary color, hide the soft keyboard, and check connectivity and resolvable
 * intents. They also read the app version and check whether an image or short-video message file
 * is already on disk. No method keeps state, and a null context or activity gives an early return
 * or a neutral value. The two media checks share isLocalFileExists, which accepts only file URIs
 * or paths with no scheme, and isUserInfoChanged compares the display fields of two StaffInfo
 * records.
 */
package cn.edu.evlario.nbc.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

import cn.rongcloud.rce.lib.model.StaffInfo;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

/**
 * 各页面共用的小工具：提示、状态栏、软键盘、网络、版本号和消息媒体文件的判断。
 */
public class Utils {

    /**
     * Private so the class is used only through its static methods.
     */
    private Utils() {
    }

    /** 显示一条错误提示（短时 Toast）；文字为空时不显示。 */
    public static void showErrorMessageToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** 在屏幕中央显示一条提示。 */
    public static void showToastCenter(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 改变状态栏：light 为 true 时状态栏为白底深色图标，否则为主题色底浅色图标。
     */
    public static void changeStatusBar(boolean light, Activity activity) {
        // Window.setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, so older
        // devices keep their status bar unchanged.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status must be cleared, and bar backgrounds drawn by the window, or the
        // color passed to setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 内容不再画到状态栏下面（StatusBarUtil 的沉浸式设置在这里取消）
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (light) {
            window.setStatusBarColor(Color.WHITE);
            // Dark icons are only applied from API 23; below that, setLightStatusBar returns
            // without changes.
            setLightStatusBar(activity);
        } else {
            window.setStatusBarColor(activity.getResources().getColor(cn.edu.evlario.nbc.R.color.color_primary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                // Clears the light flag an earlier light call may have set, so icons turn light
                // again on the primary color.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /** 状态栏图标和文字改为深色（API 23 起）。 */
    public static void setLightStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // ORs the flag in, keeping the other system UI flags already set on the decor view.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** 当前是否有可用网络。 */
    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // With no default network, for example in airplane mode, getActiveNetworkInfo is null and
        // the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 收起软键盘。view 为空时使用当前获得焦点的控件，再没有就用窗口的根视图。
     */
    public static void closeKeyBoard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Fallback order is the given view, then the focused view, then the decor view; any
        // attached view of the window gives the same window token, so hiding works even when
        // nothing has focus.
        View target = view;
        if (target == null) {
            target = activity.getCurrentFocus();
        }
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    /** 是否有应用能处理这个 Intent。 */
    public static boolean checkIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // resolveActivity returns null when no installed activity matches, so a caller can check
        // before startActivity and avoid ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** 本应用的版本号（versionCode），取不到时为 0。 */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        // A null context throws NullPointerException here, caught by the RuntimeException branch,
        // so the result is 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 本应用的版本名，取不到时为空串。 */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be absent from the manifest and come back null; it is mapped to an
            // empty string so callers never get null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * 图片消息是否只显示缩略图：原图既不在本地，也不是发送方标为原图的消息时为 true。
     */
    public static boolean isShowImageThumb(Message message) {
        if (message == null || !(message.getContent() instanceof ImageMessage)) {
            return false;
        }
        ImageMessage image = (ImageMessage) message.getContent();
        // A full-size file already on disk is shown directly, whatever isFull says.
        if (isLocalFileExists(image.getLocalUri())) {
            return false;
        }
        // With no local file, a message the sender marked as full is shown in full; any other gets
        // only the thumbnail.
        return !image.isFull();
    }

    /** 小视频文件是否已在本地。 */
    public static boolean isSightDownloaded(SightMessage sightMessage) {
        return sightMessage != null && isLocalFileExists(sightMessage.getLocalPath());
    }

    private static boolean isLocalFileExists(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme)) {
            return false;
        }
        String path = uri.getPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 两份用户信息中显示相关的字段（姓名、备注、头像、手机、电话、邮箱、职务）是否有变化。
     * 旧信息为空时视为有变化，新信息为空时视为没有变化。
     */
    public static boolean isUserInfoChanged(StaffInfo oldInfo, StaffInfo newInfo) {
        // A null new record means there is nothing to apply, so no change is reported even when
        // the old record exists.
        if (newInfo == null) {
            return false;
        }
        if (oldInfo == null) {
            return true;
        }
        // TextUtils.equals treats two nulls as equal, so a field missing from both records is not
        // a change, but null against an empty string is.
        return !TextUtils.equals(oldInfo.getName(), newInfo.getName())
                || !TextUtils.equals(oldInfo.getAlias(), newInfo.getAlias())
                || !TextUtils.equals(oldInfo.getPortraitUrl(), newInfo.getPortraitUrl())
                || !TextUtils.equals(oldInfo.getMobile(), newInfo.getMobile())
                || !TextUtils.equals(oldInfo.getTel(), newInfo.getTel())
                || !TextUtils.equals(oldInfo.getEmail(), newInfo.getEmail())
                || !TextUtils.equals(oldInfo.getDuty(), newInfo.getDuty());
    }
}
