package io.rong.wrapper;

/**
 * Desktop connection events an engine reports.
 */
public interface IRongRemoteDesktopListener {
    void onRemoteDesktopConnecting();

    void onRemoteDesktopConnected();

    void onRemoteDesktopDisconnected();

    void onNewFrame();

    void onError(int errorCode);
}
