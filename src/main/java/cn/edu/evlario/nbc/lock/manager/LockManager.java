/*
 * Singleton that holds the app-lock state as a plain int, with a synchronized setter.
 */
package cn.edu.evlario.nbc.lock.manager;

/**
 * 应用锁的状态：0 未加锁，1 需要解锁（退出登录、重置密码后置为 1，下次进入要重新验证）。
 */
public class LockManager {

    private static final LockManager INSTANCE = new LockManager();

    private int lockState;

    private LockManager() {
    }

    public static LockManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setLockState(int state) {
        this.lockState = state;
    }
}
