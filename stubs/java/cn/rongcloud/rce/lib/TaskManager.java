// Stand-in for the enterprise library's TaskManager: starts the library's tasks and the app's ITasks, syncs the feature config, owns the main-thread handler.
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;

public class TaskManager {
    private static final String TAG = "TaskManager";
    private static final TaskManager INSTANCE = new TaskManager();

    public interface SyncConfigCallback {
        void onFailSyncConfig(RceErrorCode error);

        void onSuccessSyncConfig();
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<ITask> tasks = new ArrayList<>();
    private Context context;
    private TaskDispatcher dispatcher;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the library with the application context: the library's own tasks first, then every
     * ITask registered so far. Safe to call more than once.
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == this.context) {
            return;
        }
        // A new application (first start, or a new process under test) starts every task again.
        this.context = app;
        if (dispatcher != null) {
            dispatcher.closeDb();
        }
        dispatcher = new TaskDispatcher(app);
        IMTask.getInstance().onInit(app, dispatcher);
        for (ITask task : new ArrayList<>(tasks)) {
            task.onInit(app, dispatcher);
        }
    }

    /** Adds an ITask of the app; it is started at once when the library already runs. */
    public synchronized void registerTask(ITask task) {
        if (task == null || tasks.contains(task)) {
            return;
        }
        // One task of each kind: a new instance replaces the old one.
        for (ITask old : new ArrayList<>(tasks)) {
            if (old.getClass() == task.getClass()) {
                tasks.remove(old);
            }
        }
        tasks.add(task);
        if (context != null) {
            task.onInit(context, dispatcher);
        }
    }

    /** The application context; the library starts itself with the running application if nobody did. */
    public Context getContext() {
        Context app = currentApplication();
        if (app != null && app != context) {
            init(app);
        }
        return context;
    }

    public TaskDispatcher getDispatcher() {
        getContext();
        return dispatcher;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /** Hands a result to a plain Callback on the main thread. */
    static <T> void deliver(final Callback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        INSTANCE.runOnUiThread(() -> callback.onSuccess(result));
    }

    static <T> void deliverError(final Callback<T> callback, final RceErrorCode error) {
        if (callback == null) {
            return;
        }
        INSTANCE.runOnUiThread(() -> callback.onFail(error));
    }

    /**
     * Loads the feature configuration from the server (the store) and reports on the main thread.
     */
    public void syncConfigIfNeed(final SyncConfigCallback callback) {
        getContext();
        FeatureConfigManager.getInstance().sync();
        RceLog.d(TAG, "feature configuration synced");
        if (callback != null) {
            runOnUiThread(() -> callback.onSuccessSyncConfig());
        }
    }

    /** Tells every task that the user logged out and closes the user's database. */
    synchronized void notifyLogout() {
        IMTask.getInstance().onLogout();
        for (ITask task : new ArrayList<>(tasks)) {
            task.onLogout();
        }
        if (dispatcher != null) {
            dispatcher.closeDb();
        }
    }

    private static Context currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
