// Stand-in for the remote-desktop SDK's IRemoteDesktopListener: desktop events of a connected plugin.
package com.oray.sunlogin.plugin.remotedesktop;

public interface IRemoteDesktopListener {
    void onNewFrame(int frame);

    void onEnumScreen(int count);

    void onKickUser(int userId);

    int onDisplayChanged(int width, int height, int bits);

    int onSwitchScreenEvent(int screen);

    void OnScreenResolutionListReceived();
}
