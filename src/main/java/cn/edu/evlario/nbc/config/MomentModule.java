/*
 * Static entry point to the moments feature. A static initializer turns the moment client's change
 * callbacks into EventBus events from class load on. The two start methods open the public or
 * personal feed. Before opening, ensureInit sets up the moment kit for the current chat user, once
 * per user. That setup installs the user-info lookup, the click and forward handlers, and the
 * clear-update hook, which posts Event.ClearMomentUpdateEvent. Forwarding a picture builds a
 * private image message and sends it to the app's forward screen.
 */
package cn.edu.evlario.nbc.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.edu.evlario.nbc.ui.forward.ForwardConst;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.activity.BaseFeedActivity;
import io.rongcloud.moment.kit.activity.PrivateMomentActivity;
import io.rongcloud.moment.kit.activity.PublicMomentActivity;
import io.rongcloud.moment.kit.event.MomentEvent;
import io.rongcloud.moment.kit.listener.OnClearMomentUpdateListener;
import io.rongcloud.moment.kit.listener.OnMomentClickListener;
import io.rongcloud.moment.lib.RongMomentClient;

import java.util.ArrayList;

/**
 * 动态（朋友圈）模块入口：打开公共动态和个人动态页面。首次使用时以当前 IM 用户初始化 RongMomentKit，
 * 并设置用户信息、点击和清除更新标记的回调；其他人发布动态或我的动态收到评论、点赞时，
 * 在 EventBus 上发出 MomentEvent。
 */
public class MomentModule {

    /**
     * The user the kit was last set up for; compared in ensureInit to detect a user switch.
     */
    private static String sInitUserId;

    static {
        // Runs once when the class loads, so change notifications flow even before any moment page
        // is opened.
        RongMomentClient.getInstance().setOnMomentChangedListener(new RongMomentClient.OnMomentChangedListener() {
            @Override
            public void onFeedNew() {
                EventBus.getDefault().post(new MomentEvent.FeedHaveNewEvent());
            }

            @Override
            public void onUnreadCountChanged(String userId) {
                // The userId is not passed along; listeners get a bare UnReadCountEvent.
                EventBus.getDefault().post(new MomentEvent.UnReadCountEvent());
            }
        });
    }

    private MomentModule() {
    }

    /**
     * 动态模块随应用一起打包，始终可用。
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * 打开公共动态页面。页面显示了最新动态，所以打开后回调 true，调用方据此清除"新动态"标记。
     */
    public static void startPublicMomentActivity(View view, SimpleResultCallback<Boolean> callback) {
        Context context = view.getContext();
        ensureInit(context);
        context.startActivity(new Intent(context, PublicMomentActivity.class));
        if (callback != null) {
            // Reported right after startActivity, not after the page has actually shown.
            callback.onSuccessOnUiThread(true);
        }
    }

    /**
     * 打开 userId 的个人动态页面。
     */
    public static void startPrivateMomentActivity(View view, String userId, SimpleResultCallback<Boolean> callback) {
        Context context = view.getContext();
        ensureInit(context);
        Intent intent = new Intent(context, PrivateMomentActivity.class);
        intent.putExtra(BaseFeedActivity.EXTRA_USER_ID, userId);
        context.startActivity(intent);
        if (callback != null) {
            callback.onSuccessOnUiThread(true);
        }
    }

    /**
     * 以当前 IM 用户初始化动态组件；用户切换后重新初始化。
     */
    private static synchronized void ensureInit(Context context) {
        String userId = RongIMClient.getInstance().getCurrentUserId();
        // With no logged-in user, setup is skipped and the page opens with the kit not set up for
        // anyone. The same user returning skips repeated setup.
        if (TextUtils.isEmpty(userId) || userId.equals(sInitUserId)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        RongMomentKit kit = RongMomentKit.getInstance();
        kit.init(appContext, "", "", userId);
        kit.loginSuccess(userId);
        kit.setUserInfoProvider(new RongMomentKit.UserInfoProvider() {
            @Override
            public void getUserInfo(String id, UserInfoCallback callback) {
                // Reads the local user-info cache. A null result is passed to the callback
                // unchanged.
                UserInfo info = RongUserInfoManager.getInstance().getUserInfo(id);
                // For example, a cached user with name but no portrait is replaced by a copy whose
                // portrait URI is Uri.EMPTY.
                if (info != null && info.getPortraitUri() == null) {
                    // 动态页面直接读取头像地址，没有头像时给空地址，显示默认头像
                    info = new UserInfo(info.getUserId(), info.getName(), Uri.EMPTY);
                }
                callback.getUserInfoCallback(info);
            }
        });
        kit.setOnMomentClick(new OnMomentClickListener() {
            @Override
            public void onClick(View v, String id) {
                // Clicking a user in the feed opens that user's personal feed.
                Intent intent = new Intent(v.getContext(), PrivateMomentActivity.class);
                intent.putExtra(BaseFeedActivity.EXTRA_USER_ID, id);
                v.getContext().startActivity(intent);
            }

            @Override
            public void onForwardClick(View v, Uri fileUri) {
                forwardPicture(v.getContext(), fileUri);
            }
        });
        kit.setOnClearMomentUpdateListener(new OnClearMomentUpdateListener() {
            @Override
            public void onClearMomentUpdate() {
                EventBus.getDefault().post(new Event.ClearMomentUpdateEvent());
            }
        });
        // Recorded only after every step above completes, so if one of them throws, the next call
        // runs setup again.
        sInitUserId = userId;
    }

    /**
     * 把图片作为图片消息交给转发页面，由用户选择会话。
     */
    private static void forwardPicture(Context context, Uri fileUri) {
        // The same URI is used for both the thumbnail and the image.
        ImageMessage imageMessage = ImageMessage.obtain(fileUri, fileUri);
        Message message = Message.obtain(RongIMClient.getInstance().getCurrentUserId(),
                Conversation.ConversationType.PRIVATE, imageMessage);
        ArrayList<Message> list = new ArrayList<>();
        list.add(message);
        Intent intent = new Intent(ForwardConst.ACTION_FORWARD);
        // Restricting the implicit intent to this app's package ensures only its own forward
        // screen receives it.
        intent.setPackage(context.getPackageName());
        intent.putParcelableArrayListExtra(ForwardConst.MESSAGE_LIST, list);
        // false selects the non-single forward mode.
        intent.putExtra(ForwardConst.SINGLE_TRANSMIT, false);
        context.startActivity(intent);
    }
}
