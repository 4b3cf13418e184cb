/*
 * Application subclass that wires the app together at process start. It initialises the chat SDK
 * first, then the task library and the app's own tasks, then activity tracking and secret chat,
 * and finally adds secret chat to the private-chat extension panel. The order matters: tasks must
 * be registered before ProviderConfig.init runs at login, and activity tracking must start before
 * any activity is created.
 */
package cn.edu.evlario.nbc;

import android.app.Application;

import cn.edu.evlario.nbc.secretchat.SecretChatManager;
import cn.edu.evlario.nbc.secretchat.plugin.SecretChatExtensionModule;
import cn.edu.evlario.nbc.tasks.SecretChatTask;
import cn.edu.evlario.nbc.ui.RecognizerTask;
import cn.rongcloud.rce.ContactCardTask;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.log.RceLog;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;

/**
 * 应用入口：初始化聊天 SDK 和企业库，登记应用自己的任务（名片、语音输入、密聊）。
 * 消息模板和扩展模块在登录时由 ProviderConfig.init 登记。
 */
public class RceApp extends Application {

    private static final String TAG = "RceApp";

    private static RceApp instance;

    /** 用户在登录页点过"登录"后为 true。 */
    public static boolean isInit;

    public static RceApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other initialisation, so code run during the steps below can already
        // reach the application through getInstance.
        instance = this;

        // 聊天 SDK
        RongIM.init(this);
        // 企业库；应用的任务在 ProviderConfig.init 之前登记（名片任务要先把名片模块交给 ProviderConfig）
        TaskManager.getInstance().init(this);
        TaskManager.getInstance().registerTask(new ContactCardTask());
        TaskManager.getInstance().registerTask(RecognizerTask.getInstance());
        TaskManager.getInstance().registerTask(SecretChatTask.getInstance());

        // 从启动起就记录页面栈，密聊要据此在退到后台时关闭密聊页面
        ActivityLifecycleManager.getInstance().init(this);
        // Called after ActivityLifecycleManager.init, because secret chat depends on the recorded
        // activity stack.
        SecretChatManager.getInstance().init(this);
        // 单聊的"+"面板里加上密聊
        RongExtensionManager.getInstance().registerExtensionModule(new SecretChatExtensionModule());

        RceLog.i(TAG, "application initialised");
    }
}
