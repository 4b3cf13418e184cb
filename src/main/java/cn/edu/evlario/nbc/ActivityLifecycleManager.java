/*
 * Keeps an app-wide singleton list of live activities in creation order, and passes each activity
 * stop on to registered callbacks. It relies on the platform's activity lifecycle callbacks, which
 * init registers on the Application. Creation appends an activity to the list, destruction removes
 * it, and a stop is forwarded to every stored callback. init must run before anything is recorded;
 * activities created earlier are never in the list. Callers read snapshots via getActivities, or
 * look up the newest instance of an exact class via getActivity.
 */
package cn.edu.evlario.nbc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录本应用所有存活的 Activity（按创建顺序），并在 Activity 进入 stopped 时通知登记的回调。
 */
public class ActivityLifecycleManager {

    /** Activity 进入 stopped 时调用。 */
    public interface IActivityStoppedCallback {
        void onActivityStopped(Activity activity);
    }

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    /**
     * Copy-on-write, so lifecycle callbacks can add and remove entries while another thread reads
     * or iterates. Index 0 is the oldest activity.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write, so a callback may register another callback during dispatch without breaking
     * the loop.
     */
    private final List<IActivityStoppedCallback> stoppedCallbacks = new CopyOnWriteArrayList<>();
    /**
     * The Application the callbacks are currently registered on; null until the first successful
     * init.
     */
    private Application application;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Guards against the same instance being recorded twice, so it is never listed twice.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Runs on the thread that dispatches lifecycle events, in registration order.
            for (IActivityStoppedCallback callback : stoppedCallbacks) {
                callback.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removing an instance that was never recorded, such as one created before init, has
            // no effect.
            activities.remove(activity);
        }
    };

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /** 在应用上登记生命周期回调；同一个应用重复调用无效。 */
    public synchronized void init(Context context) {
        // The application context is used so the caller's activity is not retained.
        Context app = context.getApplicationContext();
        // A second call with the same Application returns here, so the callbacks are registered
        // only once.
        if (!(app instanceof Application) || app == application) {
            return;
        }
        // When switching to a different Application, the old registration is removed and its
        // recorded activities are dropped.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
            activities.clear();
        }
        application = (Application) app;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /** 存活的 Activity，按创建顺序（第一个是最早的）。 */
    public List<Activity> getActivities() {
        // A snapshot copy, so callers can iterate or modify it without touching the live list.
        return new ArrayList<>(activities);
    }

    /** 指定类的最近一个存活的 Activity，没有时为 null。 */
    public Activity getActivity(Class<? extends Activity> clazz) {
        // Scans from newest to oldest. With two instances of the same class, the later-created one
        // is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Exact class match only; a subclass instance does not match its superclass.
            if (activity.getClass() == clazz) {
                return activity;
            }
        }
        return null;
    }

    public void registerActivityStoppedCallback(IActivityStoppedCallback callback) {
        // Null and already-registered callbacks are ignored, so each callback is notified once per
        // stop.
        if (callback != null && !stoppedCallbacks.contains(callback)) {
            stoppedCallbacks.add(callback);
        }
    }
}
