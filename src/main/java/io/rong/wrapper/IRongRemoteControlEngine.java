package io.rong.wrapper;

/**
 * A remote-desktop engine: connects to the desktop named by the config message and is destroyed
 * when the session ends.
 */
public interface IRongRemoteControlEngine {
    void connect(RemoteDesktopInfo remoteDesktopInfo);

    void destroy();
}
