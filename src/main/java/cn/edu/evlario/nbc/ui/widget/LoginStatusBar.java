/*
 * Shows up to two warning lines above the conversation list. One comes from the IM connection
 * status; the other appears when the same account is online on another platform. Connection
 * changes set the first line directly. Login-state snapshots from initLoginState or
 * onReceiveLoginStatusEvent replace the platform map, while presence notifications for the current
 * user update single entries. Each of these is followed by updateOtherLogin, which looks for a
 * non-offline platform other than Android. When both lines are GONE the bar shows nothing.
 */
package cn.edu.evlario.nbc.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginStatus;
import io.rong.imlib.RongIMClient;

/**
 * 会话列表顶部的状态条：网络 / 连接状态一行，本账号在其他端（如电脑）登录时再一行。
 * 两行都不需要时整条不占高度。
 */
public class LoginStatusBar extends LinearLayout {

    /** 本端的平台名，不算"其他端"。 */
    private static final String THIS_PLATFORM = "Android";

    private final TextView connectView;
    private final TextView otherLoginView;
    /**
     * Maps a platform name, as received, to its latest login state; updateOtherLogin is the only
     * reader.
     */
    private final Map<String, LoginStatus.LOGIN_STATUS> platformStates = new HashMap<>();

    public LoginStatusBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        connectView = createLine(context, R.color.rce_status_bar_warn_bg);
        otherLoginView = createLine(context, R.color.rce_status_bar_info_bg);
        addView(connectView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(otherLoginView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createLine(Context context, int bgColor) {
        TextView view = new TextView(context);
        // These paddings truncate to int, unlike the rounding dp helpers in the list-row widgets.
        int padH = (int) (16 * getResources().getDisplayMetrics().density);
        int padV = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(padH, padV, padH, padV);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(getResources().getColor(R.color.rce_text_black));
        view.setBackgroundColor(getResources().getColor(bgColor));
        // Both lines start hidden, so the bar has no visible content until a status arrives.
        view.setVisibility(GONE);
        return view;
    }

    /** 用本账号各端的登录状态初始化。 */
    public void initLoginState(Map<String, LoginStatus> statuses) {
        // Clearing first makes a snapshot fully replace earlier state, including entries added by
        // presence notifications.
        platformStates.clear();
        if (statuses != null) {
            for (LoginStatus status : statuses.values()) {
                // Entries without a platform are dropped. A null status is kept, but
                // updateOtherLogin treats it as not logged in.
                if (status != null && status.getPlatform() != null) {
                    platformStates.put(status.getPlatform(), status.getStatus());
                }
            }
        }
        updateOtherLogin();
    }

    /** 连接状态变化：网络不可用、连接中、被挤下线时显示提示，已连接时隐藏。 */
    public void onConnectStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // 0 means no message. Statuses not listed below, null included, leave it at 0 and hide the
        // line.
        int text = 0;
        if (status != null) {
            switch (status) {
                case NETWORK_UNAVAILABLE:
                    text = R.string.rce_status_network_unavailable;
                    break;
                case CONNECTING:
                // A disconnected client shows the same "connecting" text as one that is actively
                // connecting.
                case DISCONNECTED:
                    text = R.string.rce_status_connecting;
                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    text = R.string.rce_status_kicked;
                    break;
                default:
                    break;
            }
        }
        if (text == 0) {
            connectView.setVisibility(GONE);
        } else {
            connectView.setText(text);
            connectView.setVisibility(VISIBLE);
        }
    }

    public void onReceiveLoginStatusEvent(Event.LoginStatusEvent event) {
        if (event != null) {
            initLoginState(event.getLoginStatuses());
        }
    }

    /** 只处理本账号的状态通知：title 为平台名，value 为状态。 */
    public void onReceivePresenceNotificationEvent(PresenceNotificationMessage message) {
        if (message == null || TextUtils.isEmpty(message.getTitle())) {
            return;
        }
        String myId = CacheTask.getInstance().getUserId();
        // Notifications about other users are ignored, and when the current user id is null every
        // notification is ignored.
        if (myId == null || !myId.equals(message.getTargetId())) {
            return;
        }
        // The title names the platform and the value is parsed by fromString; a repeated platform
        // overwrites its earlier entry.
        platformStates.put(message.getTitle(), LoginStatus.LOGIN_STATUS.fromString(message.getValue()));
        updateOtherLogin();
    }

    private void updateOtherLogin() {
        String platform = null;
        // HashMap order is unspecified. If two other platforms are online, which one is named may
        // vary, and only the first found is shown.
        for (Map.Entry<String, LoginStatus.LOGIN_STATUS> e : platformStates.entrySet()) {
            if (!THIS_PLATFORM.equalsIgnoreCase(e.getKey()) && e.getValue() != null
                    && e.getValue() != LoginStatus.LOGIN_STATUS.offline) {
                platform = e.getKey();
                break;
            }
        }
        if (platform == null) {
            otherLoginView.setVisibility(GONE);
        } else {
            // PC, Windows, Mac and Web, in any letter case, all share the rce_status_platform_pc
            // string; any other name, such as "iOS", is shown as received.
            String name = "PC".equalsIgnoreCase(platform) || "Windows".equalsIgnoreCase(platform)
                    || "Mac".equalsIgnoreCase(platform) || "Web".equalsIgnoreCase(platform)
                    ? getResources().getString(R.string.rce_status_platform_pc) : platform;
            // rce_status_other_login is a format string that takes the platform name as its
            // argument.
            otherLoginView.setText(getResources().getString(R.string.rce_status_other_login, name));
            otherLoginView.setVisibility(VISIBLE);
        }
    }
}
