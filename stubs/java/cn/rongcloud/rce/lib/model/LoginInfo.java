// Stand-in for the enterprise library's LoginInfo: what a failed login tells the app (tries left, time until unlock).
package cn.rongcloud.rce.lib.model;

public class LoginInfo {
    private final int retryCount;
    private final long unlockExpiredTime;

    public LoginInfo(int retryCount, long unlockExpiredTime) {
        this.retryCount = retryCount;
        this.unlockExpiredTime = unlockExpiredTime;
    }

    /** Wrong passwords still allowed before the account is locked. */
    public int getRetryCount() {
        return retryCount;
    }

    /** Time left until the account is unlocked, in ms. */
    public long getUnlockExpiredTime() {
        return unlockExpiredTime;
    }
}
