// Stand-in for the enterprise library's SimpleResultCallback: a result handed over on the main thread.
package cn.rongcloud.rce.lib;

public abstract class SimpleResultCallback<T> {

    public abstract void onSuccessOnUiThread(T result);

    public void onFailOnUiThread(RceErrorCode errorCode) {
    }

    /** Delivers the result on the main thread. */
    public void onSuccess(final T result) {
        TaskManager.getInstance().runOnUiThread(() -> onSuccessOnUiThread(result));
    }

    /** Delivers the error on the main thread. */
    public void onFail(final RceErrorCode errorCode) {
        TaskManager.getInstance().runOnUiThread(() -> onFailOnUiThread(errorCode));
    }
}
