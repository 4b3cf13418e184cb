/*
 * Singleton entry point for the moment feature. It starts RongMomentClient, serves user info from
 * an LRU cache backed by a host-supplied provider, and routes host hooks for context creation,
 * moment clicks, department lists and clearing update counts. init must run first; it also
 * registers the instance with EventBus so posted UserInfo events refresh the cache. Providers and
 * listeners are plain fields set by the host. Most hook calls do nothing while these are unset,
 * and createConfigurationContext falls back to the base context.
 */
package io.rongcloud.moment.kit;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imlib.model.UserInfo;
import io.rongcloud.moment.kit.listener.OnClearMomentUpdateListener;
import io.rongcloud.moment.kit.listener.OnDeptSelectListener;
import io.rongcloud.moment.kit.listener.OnMomentClickListener;
import io.rongcloud.moment.kit.utils.EmojiUtil;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.executor.UiThreadExecutor;
import io.rongcloud.moment.lib.net.callback.MomentCallback;

import java.util.List;

public class RongMomentKit {
    private static final String TAG = RongMomentKit.class.getSimpleName();
    private UserInfoProvider mUserInfoProvider;
    private ContextProvider mContextProvider;
    /**
     * The cache below reads this only once, when it is built. setUserInfoCacheSize updates it and
     * also resizes the live cache.
     */
    private static int mMaxUserInfoCacheSize = 150;
    /**
     * Keyed by user id and evicts the least recently used entry once the limit is reached.
     */
    private LruCache<String, UserInfo> mUserInfoCache = new LruCache<>(mMaxUserInfoCacheSize);
    private OnMomentClickListener onMomentClick;
    private OnDeptSelectListener onDeptSelectListener;
    private OnClearMomentUpdateListener onClearMomentUpdateListener;
    private Context context;
    /**
     * Static initializers run in textual order, so mMaxUserInfoCacheSize is already 150 when this
     * instance builds its cache; declared above it, the cache would get size 0.
     */
    public static final RongMomentKit instance = new RongMomentKit();

    private RongMomentKit() {

    }

    public static RongMomentKit getInstance() {
        return instance;
    }


    public void init(Context context, String appKey, String cookie, String userId) {
        RongMomentClient.getInstance().init(context, appKey, cookie, userId);
        EmojiUtil.init(context);
        // The isRegistered check means repeated init calls leave a single registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Re-initializes the client and then authenticates in the background; unlike init it sets up
     * neither emoji nor EventBus.
     */
    public void initCookie(Context context, String appKey, String cookie, String userId) {
        RongMomentClient.getInstance().init(context, appKey, cookie, userId);
        auth(userId, cookie);
    }

    /**
     * 在后台线程中进行鉴权
     */
    public void auth(final String userId, final String cookie) {
        // Starts a fresh thread on every call, and auth returns at once without reporting any
        // result to its caller.
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RLog.d("wzl", "RongMomentKit.java auth ==  ==== " + userId);
                        RongMomentClient.getInstance().auth(cookie, userId);
                    }
                }).start();
    }

    public void loginSuccess(String userId) {
        RongMomentClient.getInstance().loginSuccess(userId);
    }

    /**
     * 用户登出时调用
     */
    public void logout() {
        // Only closes the moment database; the user cache, providers and listeners stay as they
        // were.
        RongMomentClient.getInstance().closeMomentDb();
    }

    /**
     * 通知监听者清空 Moment 更新数
     */
    public void clearMomentUpdate() {
        if (onClearMomentUpdateListener != null)
            onClearMomentUpdateListener.onClearMomentUpdate();
    }

    public Context createConfigurationContext(Context baseContext) {
        // BaseActivity calls this from attachBaseContext, so the provider must be set before such
        // an activity attaches or it keeps the unchanged base context.
        return mContextProvider != null ? mContextProvider.onCreateConfigurationContext(baseContext) : baseContext;
    }

    /**
     * 设置 ContextProvider
     */
    public void setContextProvider(ContextProvider contextProvider) {
        mContextProvider = contextProvider;
    }

    /**
     * 设置用户信息的 Provider
     */
    public void setUserInfoProvider(final UserInfoProvider userInfoProvider) {
        mUserInfoProvider = userInfoProvider;
    }

    /**
     * 最大缓存的用户个数（默认150个）
     */
    public static void setUserInfoCacheSize(int size) {
        mMaxUserInfoCacheSize = size;
        // LruCache.resize trims the least recently used entries at once when the new size is below
        // the current count, and it rejects sizes of 0 or less.
        instance.mUserInfoCache.resize(size);
    }

    public void refreshUserInfoCache(final UserInfo userInfo) {
        // LruCache rejects null keys and values, so userInfo and its user id must be non-null.
        mUserInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /**
     * After init registers the instance, EventBus delivers each posted UserInfo here on the main
     * thread.
     */
    public void onEventMainThread(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }


    /**
     * 获取用户信息，优先从缓存读取，否则向 Provider 请求
     */
    public void getUserInfo(final String userId, final UserInfoProvider.UserInfoCallback callback) {
        if (TextUtils.isEmpty(userId)) {
            RLog.e(TAG, "The first parameter of getUserInfo() is illegal. ");
            // The callback gets null synchronously on the caller's thread.
            callback.getUserInfoCallback(null);
            return;
        }

        final UserInfo userInfo = getUserInfoFromCache(userId);
        // A cache hit answers synchronously on the caller's thread, while a provider answer
        // arrives later on the UI thread.
        if (userInfo != null) {
            callback.getUserInfoCallback(userInfo);
            return;
        }
        if (mUserInfoProvider == null) {
            RLog.d(TAG, "mUserInfoProvider == null");
            // With no provider and a cache miss, the callback is never called.
            return;
        }
        mUserInfoProvider.getUserInfo(userId, new UserInfoProvider.UserInfoCallback() {
            @Override
            public void getUserInfoCallback(final UserInfo info) {
                // A null answer is neither cached nor passed on, so the callback never fires for
                // an unknown user. Results are cached under the requested userId, not
                // info.getUserId().
                if (info != null) {
                    mUserInfoCache.put(userId, info);
                    // Whatever thread the provider answers on, the caller's callback runs through
                    // UiThreadExecutor.
                    UiThreadExecutor.runTask(new Runnable() {
                        @Override
                        public void run() {
                            callback.getUserInfoCallback(info);
                        }
                    });
                }
            }
        });
    }

    /**
     * 从缓存中获取用户信息
     */
    public UserInfo getUserInfoFromCache(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return mUserInfoCache.get(userId);
    }

    public interface ContextProvider {
        Context onCreateConfigurationContext(Context baseContext);
    }

    public interface UserInfoProvider {
        void getUserInfo(String userId, UserInfoCallback callback);

        interface UserInfoCallback {
            void getUserInfoCallback(UserInfo userInfo);
        }
    }

    public OnMomentClickListener getOnMomentClick() {
        return onMomentClick;
    }

    public void setOnMomentClick(OnMomentClickListener onMomentClick) {
        this.onMomentClick = onMomentClick;
    }

    public void setOnDeptSelectListener(OnDeptSelectListener onDeptSelectListener) {
        this.onDeptSelectListener = onDeptSelectListener;
    }

    public void getDeptList(MomentCallback<List<String>> callback) {
        // Without a listener the callback is never invoked.
        if (this.onDeptSelectListener != null) {
            this.onDeptSelectListener.getDeptList(callback);
        }
    }

    public void setOnClearMomentUpdateListener(OnClearMomentUpdateListener listener) {
        this.onClearMomentUpdateListener = listener;
    }
}
