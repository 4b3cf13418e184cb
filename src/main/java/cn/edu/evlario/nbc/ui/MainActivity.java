package cn.edu.evlario.nbc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.bean.MessageCenterBean;
import cn.edu.evlario.nbc.ui.chat.ChatsFragment;
import cn.edu.evlario.nbc.ui.login.LoginActivity;
import cn.edu.evlario.nbc.ui.me.MeFragment;
import cn.edu.evlario.nbc.ui.message.MessageCenterFragment;
import cn.edu.evlario.nbc.ui.message.TodoNoticeEvent;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.edu.evlario.nbc.ui.utils.GsonResult;
import cn.edu.evlario.nbc.ui.utils.StatusBarUtil;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.edu.evlario.nbc.ui.widget.PromptDialog;
import cn.edu.evlario.nbc.update.RemindVersionCallback;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.LoginInfo;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongConfigurationManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 主界面：底部三个标签——消息（会话列表）、待办（待办 / 通知中心）、我。
 * 消息标签显示未读消息数，待办标签显示未读待办数，"我"标签有新版本或新动态时显示红点。
 * int extra "initialTabIndex" 选择打开时的标签（0 消息，1 待办，2 或 4 为"我"）。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, AuthTask.LoginStateObserver {

    /**
     * Read in onCreate and onNewIntent and normalized by mapTabIndex, so out-of-range values open
     * the chats tab.
     */
    public static final String EXTRA_INITIAL_TAB_INDEX = "initialTabIndex";

    private static final int TAB_CHATS = 0;
    private static final int TAB_TODO = 1;
    private static final int TAB_ME = 2;
    /** 设置语言后重建界面时传入的"我"标签下标 */
    private static final int LEGACY_TAB_ME = 4;
    /**
     * Fragment tags indexed by the TAB_ constants; a position in this array is the tab index also
     * used by tabViews, tabLabels and selectTab.
     */
    private static final String[] TAGS = {"tab_chats", "tab_todo", "tab_me"};
    /**
     * Bundle key under which onSaveInstanceState stores currentTab, so the visible tab is restored
     * after recreation.
     */
    private static final String STATE_TAB = "current_tab";

    private final View[] tabViews = new View[3];
    private final TextView[] tabLabels = new TextView[3];
    private TextView chatsBadge;
    private TextView todoBadge;
    private View meDot;
    private View titleBar;
    private TextView titleView;
    private View switchStyleView;
    /**
     * Starts at -1 so the first selectTab call never matches and always applies the full tab
     * setup.
     */
    private int currentTab = -1;
    /**
     * hasNewVersion and hasMomentRemind are combined by updateMeDot; the version flag is only ever
     * set to true, never cleared.
     */
    private boolean hasNewVersion;
    private boolean hasMomentRemind;
    /** 待办、通知两个分页各自的列表样式：0 卡片，1 列表 */
    private final int[] todoViewTypes = new int[2];

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Wraps the base context with the one from RongConfigurationManager so this activity's
        // resources resolve through that library's configuration.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_main);

        titleBar = findViewById(R.id.rce_main_title_bar);
        titleView = findViewById(R.id.rce_main_title);

        tabViews[TAB_CHATS] = findViewById(R.id.rce_tab_chats);
        tabViews[TAB_TODO] = findViewById(R.id.rce_tab_todo);
        tabViews[TAB_ME] = findViewById(R.id.rce_tab_me);
        tabLabels[TAB_CHATS] = findViewById(R.id.rce_tab_chats_label);
        tabLabels[TAB_TODO] = findViewById(R.id.rce_tab_todo_label);
        tabLabels[TAB_ME] = findViewById(R.id.rce_tab_me_label);
        chatsBadge = findViewById(R.id.rce_tab_chats_badge);
        todoBadge = findViewById(R.id.rce_tab_todo_badge);
        meDot = findViewById(R.id.rce_tab_me_dot);
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }
        switchStyleView = findViewById(R.id.rce_main_switch_style);
        switchStyleView.setOnClickListener(this);

        initFragments();

        // A saved state wins over the launch intent: after recreation the previously visible tab
        // is restored and the extra is ignored; with no saved state the extra is mapped,
        // defaulting to the chats tab.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(STATE_TAB, TAB_CHATS)
                : mapTabIndex(getIntent().getIntExtra(EXTRA_INITIAL_TAB_INDEX, TAB_CHATS));
        selectTab(tab);

        EventBus.getDefault().register(this);
        AuthTask.getInstance().addLoginStateObserver(this);
        loadTodoUnreadCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; the tab only changes when the extra is
        // present, so a plain relaunch keeps the current tab.
        setIntent(intent);
        if (intent.hasExtra(EXTRA_INITIAL_TAB_INDEX)) {
            selectTab(mapTabIndex(intent.getIntExtra(EXTRA_INITIAL_TAB_INDEX, TAB_CHATS)));
        }
    }

    /**
     * Maps a launch index to a tab: 4 becomes 2 (Me), 0 to 2 stay as they are, and anything else,
     * for example 3 or -1, falls back to 0 (chats).
     */
    private static int mapTabIndex(int index) {
        if (index == LEGACY_TAB_ME) {
            return TAB_ME;
        }
        return index >= 0 && index < TAGS.length ? index : TAB_CHATS;
    }

    private void initFragments() {
        // After recreation the fragment manager already holds the restored fragments, so they are
        // looked up by tag and only missing ones are added, which keeps duplicates out of the
        // container.
        FragmentManager fm = getSupportFragmentManager();
        ChatsFragment chats = (ChatsFragment) fm.findFragmentByTag(TAGS[TAB_CHATS]);
        MessageCenterFragment todo = (MessageCenterFragment) fm.findFragmentByTag(TAGS[TAB_TODO]);
        MeFragment me = (MeFragment) fm.findFragmentByTag(TAGS[TAB_ME]);
        FragmentTransaction ft = fm.beginTransaction();
        if (chats == null) {
            chats = new ChatsFragment();
            ft.add(R.id.rce_main_container, chats, TAGS[TAB_CHATS]);
        }
        // init is called on new and restored instances alike.
        chats.init(this);
        if (todo == null) {
            todo = MessageCenterFragment.newInstance();
            ft.add(R.id.rce_main_container, todo, TAGS[TAB_TODO]);
        }
        if (me == null) {
            me = new MeFragment();
            ft.add(R.id.rce_main_container, me, TAGS[TAB_ME]);
        }
        // 先设监听：MeFragment 在创建视图时就检查新版本
        me.setNotificationVersionListener(new RemindVersionCallback() {
            @Override
            public void onChanged() {
                hasNewVersion = true;
                updateMeDot();
            }

            @Override
            public void onMomentUnReadMessage(boolean isMentioned, int count) {
                hasMomentRemind = isMentioned || count > 0;
                updateMeDot();
            }
        });
        // All three start hidden; selectTab decides which one is shown.
        ft.hide(chats).hide(todo).hide(me);
        // commitNow makes the fragments findable by tag at once, which the selectTab call in
        // onCreate relies on.
        ft.commitNow();

        // Registered after the commit; every count change updates the chats badge through
        // showCount.
        chats.addUnreadMessageListener(new ChatsFragment.IUnreadMessageListener() {
            @Override
            public void onCountChanged(int count) {
                showCount(chatsBadge, count);
            }
        });
    }

    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (fragment == null) {
                continue;
            }
            if (i == tab) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            // Tabs whose fragment is missing are skipped entirely and keep their previous look.
            tabViews[i].setSelected(i == tab);
            tabLabels[i].setTextColor(getResources().getColor(i == tab ? R.color.color_primary : R.color.color_gray_text));
        }
        // The state-loss variant lets the switch go through even when it arrives after the state
        // was saved, for example from onNewIntent, instead of throwing.
        ft.commitNowAllowingStateLoss();
        currentTab = tab;
        // "我"页顶部延伸到状态栏下面，其他页用白底深色字的普通状态栏
        if (tab == TAB_ME) {
            StatusBarUtil.setTranslucentForImageView(this, 0, null);
            StatusBarUtil.setLightMode(this);
        } else {
            Utils.changeStatusBar(true, this);
        }
        // 消息、待办标签用标题栏（待办标签上有切换列表样式的按钮）；"我"页自带顶部
        titleBar.setVisibility(tab == TAB_ME ? View.GONE : View.VISIBLE);
        titleView.setText(tab == TAB_TODO ? R.string.rce_main_tab_todo : R.string.rce_main_tab_chats);
        switchStyleView.setVisibility(tab == TAB_TODO ? View.VISIBLE : View.GONE);
        if (tab == TAB_TODO) {
            loadTodoUnreadCount();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rce_tab_chats) {
            selectTab(TAB_CHATS);
        } else if (id == R.id.rce_tab_todo) {
            selectTab(TAB_TODO);
        } else if (id == R.id.rce_tab_me) {
            selectTab(TAB_ME);
        } else if (id == R.id.rce_main_switch_style) {
            MessageCenterFragment todo = (MessageCenterFragment) getSupportFragmentManager().findFragmentByTag(TAGS[TAB_TODO]);
            int page = todo.getCurrentTabIndex();
            todoViewTypes[page] = 1 - todoViewTypes[page];
            todo.updateViewType(todoViewTypes[page]);
        }
    }


    /**
     * Hides the badge for zero or negative counts; 5 shows "5", while 150 or anything above 99
     * shows the rce_message_unread_count_99 string.
     */
    private void showCount(TextView badge, int count) {
        if (count <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count > 99 ? getString(R.string.rce_message_unread_count_99) : String.valueOf(count));
        }
    }

    /**
     * The dot shows while either a new version was reported or the moment reminder has a mention
     * or unread items.
     */
    private void updateMeDot() {
        meDot.setVisibility(hasNewVersion || hasMomentRemind ? View.VISIBLE : View.GONE);
    }

    /** 待办 / 通知的已读状态变了，重新取待办的未读数。 */
    public void onEventMainThread(TodoNoticeEvent.UnReadCountEvent event) {
        loadTodoUnreadCount();
    }

    /**
     * 向平台查询待办（type 1）的未读数，显示在待办标签上。
     * 走 CustomHttp，服务器地址随"ipAddress"设置。
     */
    private void loadTodoUnreadCount() {
        // Asks for a single item (pageSize=1); only the per-type counts in the result are used, by
        // countTodo.
        CustomHttp.get("/api/unify/notice?type=1&id=0&pageSize=1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 取不到时保留原来的角标
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check; a non-2xx status, unparsable JSON, a
                // code other than 10000 or a missing result all return early and leave the badge
                // as it was.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                final int count;
                try {
                    GsonResult<MessageCenterBean> result = new Gson().fromJson(body,
                            new TypeToken<GsonResult<MessageCenterBean>>() { }.getType());
                    if (result == null || result.getCode() != 10000 || result.getResult() == null) {
                        return;
                    }
                    count = countTodo(result.getResult());
                } catch (RuntimeException e) {
                    return;
                }
                // The badge is a view, so it is updated through runOnUiThread, and not at all once
                // the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showCount(todoBadge, count);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sums num over entries whose type is "1": entries (type "1", 3), (type "2", 5), (type "1", 4)
     * give 7, and a null list gives 0.
     */
    private static int countTodo(MessageCenterBean bean) {
        int count = 0;
        List<MessageCenterBean.UnifyNoticeNumBean> nums = bean.getTunifyNoticeNum();
        if (nums != null) {
            for (MessageCenterBean.UnifyNoticeNumBean num : nums) {
                if ("1".equals(num.getType())) {
                    count += num.getNum();
                }
            }
        }
        return count;
    }

    /**
     * The login and connect callbacks need no action here; only the inactive and re-login events
     * are handled.
     */
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
    }

    @Override
    public void onInactive() {
        reLogin(getString(R.string.rce_account_inactive));
    }

    /** 账号在其他设备登录或登录凭据失效：提示后回到登录页。 */
    @Override
    public void onReLogin(ITask.ReLoginType type) {
        reLogin(getString(type == ITask.ReLoginType.KICKED_OFFLINE_BY_OTHER_CLIENT
                ? R.string.rce_status_kicked : R.string.rce_relogin_prompt));
    }

    /**
     * Skipped while finishing so no dialog is shown on a closing activity; with disableCancel
     * applied, both buttons lead to openLogin.
     */
    private void reLogin(String message) {
        if (isFinishing()) {
            return;
        }
        PromptDialog dialog = PromptDialog.newInstance(this, "", message);
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                openLogin();
            }

            @Override
            public void onNegativeButtonClicked() {
                openLogin();
            }
        });
        dialog.disableCancel();
        dialog.show();
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(Const.RE_LOGIN, true);
        // NEW_TASK together with CLEAR_TASK empties the task, so Back from the login page cannot
        // return here; RE_LOGIN is passed as true to LoginActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the STATE_TAB read in onCreate.
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate so the shared instances stop calling into
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
        AuthTask.getInstance().removeLoginStateObserver(this);
        super.onDestroy();
    }
}
