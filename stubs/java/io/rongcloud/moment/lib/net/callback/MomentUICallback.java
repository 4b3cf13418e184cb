// Stand-in for the moments client's MomentUICallback: result of a moments call, delivered on the main thread.
package io.rongcloud.moment.lib.net.callback;

import io.rongcloud.moment.lib.executor.UiThreadExecutor;
import io.rongcloud.moment.lib.net.MomentErrorCode;

public abstract class MomentUICallback<T> implements MomentCallback<T> {

    @Override
    public final void onSuccess(final T result) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                onSuccessOnUiThread(result);
            }
        });
    }

    @Override
    public final void onFail(final MomentErrorCode errorCode) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                onFailOnUiThread(errorCode);
            }
        });
    }

    public abstract void onSuccessOnUiThread(T result);

    public void onFailOnUiThread(MomentErrorCode errorCode) {
    }
}
