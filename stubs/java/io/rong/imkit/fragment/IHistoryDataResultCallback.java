// Stand-in for the chat SDK's IHistoryDataResultCallback: hands back one page of history.
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {
    void onResult(T data);
}
