// Stand-in for the enterprise library's BooleanResultCallback: a yes/no outcome handed over on the main thread.
package cn.rongcloud.rce.lib;

public abstract class BooleanResultCallback {

    public abstract void onTrueOnUiThread();

    public void onFalseOnUiThread(RceErrorCode errorCode) {
    }

    public void onTrue() {
        TaskManager.getInstance().runOnUiThread(() -> onTrueOnUiThread());
    }

    public void onFalse(final RceErrorCode errorCode) {
        TaskManager.getInstance().runOnUiThread(() -> onFalseOnUiThread(errorCode));
    }
}
