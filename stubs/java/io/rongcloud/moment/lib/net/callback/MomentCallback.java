// Stand-in for the moments client's MomentCallback: result of a moments call, on any thread.
package io.rongcloud.moment.lib.net.callback;

import io.rongcloud.moment.lib.net.MomentErrorCode;

public interface MomentCallback<T> {
    void onSuccess(T result);

    void onFail(MomentErrorCode errorCode);
}
