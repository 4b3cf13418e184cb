// Stand-in for the enterprise library's AuthTask: login against the store (wrong-password count, lock), login from the device cache, logout, password change, visitor registration with SMS codes.
package cn.rongcloud.rce.lib;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.RegisterInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import stubstore.Store;

public class AuthTask {
    private static final String TAG = "AuthTask";
    private static final AuthTask INSTANCE = new AuthTask();
    /** The platform this client reports its login state for. */
    static final String PLATFORM = "Android";
    /** Parts of the data sync after a login (staff, organisation, groups); each posts one SyncCompleteEvent. */
    private static final int SYNC_PARTS = 3;
    private static final long SYNC_STEP_MS = 300;
    private static final long CODE_VALID_MS = 5 * 60 * 1000L;
    private static final long CODE_INTERVAL_MS = 60 * 1000L;
    private static final long TOKEN_VALID_MS = 30 * 60 * 1000L;

    public interface LoginStateObserver {
        void onLoginSuccess();

        void onConnectSuccess();

        void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo);

        void onInactive();

        void onReLogin(ITask.ReLoginType type);
    }

    private static class VerifyCode {
        String code;
        long sentAt;
    }

    private static class RegisterToken {
        String phone;
        long issuedAt;
    }

    private final List<LoginStateObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<String, VerifyCode> codes = new HashMap<>();
    private final Map<String, RegisterToken> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private AuthTask() {
    }

    public static AuthTask getInstance() {
        return INSTANCE;
    }

    public void addLoginStateObserver(LoginStateObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeLoginStateObserver(LoginStateObserver observer) {
        observers.remove(observer);
    }

    public void clearLoginStateObserver() {
        observers.clear();
    }

    private interface ObserverCall {
        void call(LoginStateObserver observer);
    }

    private void notifyObservers(final ObserverCall call) {
        TaskManager.getInstance().runOnUiThread(() -> {
            for (LoginStateObserver observer : observers) {
                call.call(observer);
            }
        });
    }

    private void fail(final RceErrorCode code, final LoginInfo info) {
        RceLog.i(TAG, "login failed: " + code);
        notifyObservers(observer -> observer.onLoginFailure(code, info));
    }

    /**
     * Logs in with account (or mobile) and password. Reports to the LoginStateObservers on the main
     * thread: onLoginSuccess, then (after the data sync) onConnectSuccess; or onLoginFailure.
     */
    public void login(String account, String pwd, LoginStatus.LOGIN_STATUS status) {
        TaskManager.getInstance().getContext();
        Store store = Store.get();
        Store.User user;
        synchronized (store) {
            user = store.userByAccount(account);
            if (user == null) {
                user = store.userByMobile(account);
            }
            if (user == null || user.password == null || "ROBOT".equals(user.type)) {
                fail(RceErrorCode.USER_NOT_FOUND, null);
                return;
            }
            if (user.deleted) {
                notifyObservers(observer -> observer.onInactive());
                return;
            }
            long now = System.currentTimeMillis();
            Store.Config config = store.config;
            boolean lockEnabled = FeatureConfigManager.getInstance()
                    .getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCK_ACCOUNT);
            if (user.lockedUntil > now) {
                fail(RceErrorCode.USER_ACCOUNT_LOCKED, new LoginInfo(0, user.lockedUntil - now));
                return;
            }
            if (user.lockedUntil != 0) {
                // The lock ran out: a fresh set of tries.
                user.lockedUntil = 0;
                user.failedLogins = 0;
            }
            if (!user.password.equals(pwd)) {
                user.failedLogins++;
                int left = config.maxLoginFailures - user.failedLogins;
                if (lockEnabled && left <= 0) {
                    long lockMs = config.lockMinutes * 60 * 1000L;
                    user.lockedUntil = now + lockMs;
                    RceLog.i(TAG, "account " + user.account + " locked for " + config.lockMinutes + " min");
                    fail(RceErrorCode.USER_ACCOUNT_LOCKED, new LoginInfo(0, lockMs));
                } else {
                    fail(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH, new LoginInfo(lockEnabled ? left : -1, 0));
                }
                return;
            }
            user.failedLogins = 0;
        }
        onAuthenticated(user, status == null ? LoginStatus.LOGIN_STATUS.online : status, true);
    }

    /**
     * Logs in again as the user cached on the device (after the app was restarted or reconnects),
     * without the password. Nothing happens when no user is cached or the account is gone.
     */
    public void loginWithCache() {
        String userId = CacheTask.getInstance().getUserId();
        if (userId == null) {
            return;
        }
        Store store = Store.get();
        final Store.User user = store.user(userId);
        if (user == null || user.deleted || user.lockedUntil > System.currentTimeMillis()) {
            CacheTask.getInstance().clearLogin();
            notifyObservers(observer -> observer.onReLogin(ITask.ReLoginType.TOKEN_INCORRECT));
            return;
        }
        if (userId.equals(store.currentUserId())
                && RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                .equals(RongIMClient.getInstance().getCurrentConnectionStatus())) {
            return;
        }
        onAuthenticated(user, LoginStatus.LOGIN_STATUS.online, false);
    }

    private void onAuthenticated(final Store.User user, LoginStatus.LOGIN_STATUS status, boolean withSync) {
        Store store = Store.get();
        store.setCurrentUserId(user.id);
        setLoginState(user.id, PLATFORM, status.name());
        CacheTask.getInstance().cacheLogin(user);
        RceLog.i(TAG, "logged in as " + user.id);
        notifyObservers(observer -> observer.onLoginSuccess());
        final TaskManager tm = TaskManager.getInstance();
        tm.runOnUiThread(() -> EventBus.getDefault().post(new Event.LoginStatusEvent(getLoginStatuses())));
        long delay = 0;
        if (withSync) {
            for (int i = 0; i < SYNC_PARTS; i++) {
                delay += SYNC_STEP_MS;
                tm.getUiHandler().postDelayed(() -> EventBus.getDefault().post(new Event.SyncCompleteEvent(true)), delay);
            }
        }
        tm.getUiHandler().postDelayed(() -> {
            // A logout while the sync ran ends this login.
            if (user.id.equals(Store.get().currentUserId())) {
                connect(user.id);
            }
        }, delay + (withSync ? SYNC_STEP_MS : 0));
    }

    private void connect(final String userId) {
        IMTask.getInstance().connect(userId, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String id) {
                RceLog.i(TAG, "chat connected as " + id);
                notifyObservers(observer -> observer.onConnectSuccess());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                fail(RceErrorCode.RONG_SERVER_FAILURE, null);
            }

            @Override
            public void onTokenIncorrect() {
                notifyObservers(observer -> observer.onReLogin(ITask.ReLoginType.TOKEN_INCORRECT));
            }
        });
    }

    /** The chat SDK reported that the account logged in on another device. */
    void onKickedOffline() {
        notifyObservers(observer -> observer.onReLogin(ITask.ReLoginType.KICKED_OFFLINE_BY_OTHER_CLIENT));
    }

    private static void setLoginState(String userId, String platform, String state) {
        Store store = Store.get();
        synchronized (store) {
            Map<String, String> states = store.loginStates.get(userId);
            if (states == null) {
                states = new HashMap<>();
                store.loginStates.put(userId, states);
            }
            if (state == null) {
                states.remove(platform);
            } else {
                states.put(platform, state);
            }
            store.loginStateTimes.put(userId, System.currentTimeMillis());
        }
        PresenceTask.getInstance().onLoginStateChanged(userId, platform, state, System.currentTimeMillis());
    }

    /** The current user's login state on each platform (this one included). */
    public Map<String, LoginStatus> getLoginStatuses() {
        Map<String, LoginStatus> result = new HashMap<>();
        Store store = Store.get();
        String userId = store.currentUserId();
        if (userId == null) {
            return result;
        }
        synchronized (store) {
            Map<String, String> states = store.loginStates.get(userId);
            Long time = store.loginStateTimes.get(userId);
            if (states != null) {
                for (Map.Entry<String, String> e : states.entrySet()) {
                    result.put(e.getKey(), new LoginStatus(e.getKey(),
                            LoginStatus.LOGIN_STATUS.fromString(e.getValue()), time == null ? 0 : time));
                }
            }
        }
        return result;
    }

    /** Logs out: the user goes offline, the chat SDK disconnects and the device cache forgets the user. */
    public void logout(final BooleanResultCallback callback) {
        Store store = Store.get();
        String userId = store.currentUserId();
        if (userId == null) {
            userId = CacheTask.getInstance().getUserId();
        }
        if (userId != null) {
            setLoginState(userId, PLATFORM, null);
        }
        IMTask.getInstance().disconnect();
        TaskManager.getInstance().notifyLogout();
        store.setCurrentUserId(null);
        CacheTask.getInstance().clearLogin();
        RceLog.i(TAG, "logged out " + userId);
        if (callback != null) {
            callback.onTrue();
        }
    }

    /** Changes the current user's password; the old one must match and the new one have 6 to 16 characters. */
    public void changePassword(String newPwd, String oldPwd, BooleanResultCallback callback) {
        Store store = Store.get();
        RceErrorCode error = null;
        synchronized (store) {
            Store.User user = store.currentUserId() == null ? null : store.user(store.currentUserId());
            if (user == null) {
                error = RceErrorCode.USER_NO_LOGIN;
            } else if (user.password == null || !user.password.equals(oldPwd)) {
                error = RceErrorCode.USER_OLD_PASSWORD_INVALID;
            } else if (!isPasswordFormatValid(newPwd) || newPwd.equals(oldPwd)) {
                error = RceErrorCode.USER_PASSWORD_FORMAT_ERROR;
            } else {
                user.password = newPwd;
                user.pwdSecurity = isStrong(newPwd) ? 2 : 1;
                CacheTask.getInstance().setPwdSecurity(user.pwdSecurity);
                RceLog.i(TAG, "password changed for " + user.id);
            }
        }
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onTrue();
        } else {
            callback.onFalse(error);
        }
    }

    private static boolean isPasswordFormatValid(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16 && !pwd.contains(" ");
    }

    /** Letters, digits and other characters mixed. */
    private static boolean isStrong(String pwd) {
        boolean letter = false, digit = false, other = false;
        for (char c : pwd.toCharArray()) {
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                other = true;
            }
        }
        return letter && digit && other;
    }

    private static boolean isPhoneValid(String phone) {
        return phone != null && phone.matches("\\d{5,20}");
    }

    /** Sends a registration code to a phone (the code goes to the log). The phone must not be registered. */
    public void registerRequestCode(String phone, SimpleResultCallback<String> callback) {
        RceErrorCode error = null;
        String code = null;
        Store store = Store.get();
        synchronized (store) {
            long now = System.currentTimeMillis();
            VerifyCode last = codes.get(phone);
            if (!isPhoneValid(phone)) {
                error = RceErrorCode.USER_INVALID_PHONE_NUMBER;
            } else if (store.userByMobile(phone) != null || store.userByAccount(phone) != null) {
                error = RceErrorCode.USER_EXIST;
            } else if (last != null && now - last.sentAt < CODE_INTERVAL_MS) {
                error = RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY;
            } else {
                VerifyCode vc = new VerifyCode();
                vc.code = String.format(java.util.Locale.ROOT, "%06d", random.nextInt(1000000));
                vc.sentAt = now;
                codes.put(phone, vc);
                code = vc.code;
            }
        }
        if (error != null) {
            if (callback != null) {
                callback.onFail(error);
            }
            return;
        }
        RceLog.i(TAG, "SMS to " + phone + ": verification code " + code);
        if (callback != null) {
            callback.onSuccess(phone);
        }
    }

    /** Checks a registration code; on success hands back a token for visitorRegister. */
    public void verifyCode(String phone, String code, SimpleResultCallback<String> callback) {
        RceErrorCode error = null;
        String token = null;
        synchronized (Store.get()) {
            VerifyCode vc = codes.get(phone);
            long now = System.currentTimeMillis();
            if (vc == null) {
                error = RceErrorCode.USER_NOT_SEND_CODE;
            } else if (now - vc.sentAt > CODE_VALID_MS) {
                codes.remove(phone);
                error = RceErrorCode.USER_VERIFY_CODE_OVER_TIME;
            } else if (!vc.code.equals(code)) {
                error = RceErrorCode.USER_VERIFY_CODE_ERROR;
            } else {
                codes.remove(phone);
                token = UUID.randomUUID().toString();
                RegisterToken t = new RegisterToken();
                t.phone = phone;
                t.issuedAt = now;
                tokens.put(token, t);
            }
        }
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess(token);
        } else {
            callback.onFail(error);
        }
    }

    /** Creates a visitor account for a verified phone; the phone becomes the account name. */
    public void visitorRegister(String name, String zip, String phone, String token, String pwd,
                                SimpleResultCallback<RegisterInfo> callback) {
        RceErrorCode error = null;
        RegisterInfo info = null;
        Store store = Store.get();
        synchronized (store) {
            RegisterToken t = token == null ? null : tokens.get(token);
            String trimmed = name == null ? "" : name.trim();
            if (t == null || !t.phone.equals(phone) || System.currentTimeMillis() - t.issuedAt > TOKEN_VALID_MS) {
                error = RceErrorCode.USER_VERIFY_CODE_OVER_TIME;
            } else if (trimmed.isEmpty() || trimmed.length() > 32) {
                error = RceErrorCode.USER_NAME_INVALID_FORMAT;
            } else if (!isPasswordFormatValid(pwd)) {
                error = RceErrorCode.USER_PASSWORD_FORMAT_ERROR;
            } else if (store.userByMobile(phone) != null || store.userByAccount(phone) != null) {
                error = RceErrorCode.USER_EXIST;
            } else {
                tokens.remove(token);
                Store.User u = new Store.User();
                u.id = nextVisitorId(store);
                u.account = phone;
                u.password = pwd;
                u.name = trimmed;
                u.type = "VISITOR";
                u.mobile = phone;
                u.tel = "";
                u.email = "";
                u.duty = "";
                u.staffNo = "";
                u.pwdSecurity = isStrong(pwd) ? 2 : 1;
                u.extra = zip == null ? null : "{\"zip\":\"" + zip.replace("\"", "") + "\"}";
                store.users.add(u);
                info = new RegisterInfo(u.id);
                RceLog.i(TAG, "visitor registered: " + u.id + " " + phone);
            }
        }
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess(info);
        } else {
            callback.onFail(error);
        }
    }

    private static String nextVisitorId(Store store) {
        int n = store.users.size() + 1;
        while (store.user(String.format(java.util.Locale.ROOT, "v%03d", n)) != null) {
            n++;
        }
        return String.format(java.util.Locale.ROOT, "v%03d", n);
    }

    /** The StaffInfo of the current user, straight from the store. */
    static StaffInfo currentStaff() {
        Store store = Store.get();
        Store.User u = store.currentUserId() == null ? null : store.user(store.currentUserId());
        return u == null ? null : StaffInfo.fromStore(u);
    }
}
