// Stand-in for the enterprise library's HttpClientHelper: only its result callback is used by the app.
package cn.rongcloud.rce.lib.net;

import cn.rongcloud.rce.lib.RceErrorCode;

public class HttpClientHelper {
    public interface Callback<T> {
        void onSuccess(T result);

        void onFail(RceErrorCode errorCode);
    }
}
