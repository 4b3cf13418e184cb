// Stand-in for the enterprise library's Callback: a result reported to the caller (delivered on the main thread).
package cn.rongcloud.rce.lib;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(RceErrorCode errorCode);
}
