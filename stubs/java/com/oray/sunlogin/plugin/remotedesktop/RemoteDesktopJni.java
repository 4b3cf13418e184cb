// Stand-in for the remote-desktop SDK's RemoteDesktopJni: connects to the given address and session, reports states and frames, draws nothing.
package com.oray.sunlogin.plugin.remotedesktop;

import android.text.TextUtils;

import com.oray.sunlogin.bean.PluginParam;
import com.oray.sunlogin.plugin.JavaPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide desktop plugin. ConnectPlugin works on its own thread: it reports LOGIN (2), then
 * CONNECTED (3) and FIRSTFRAME (5) with the first frame when the address and session are
 * present, or DISCONNECTED (4) with an error when either is missing. CancelPlugin ends the
 * session; a cancelled connection reports nothing more. No pixels are produced.
 */
public class RemoteDesktopJni extends JavaPlugin {

    private static final int STATUS_LOGIN = 2;
    private static final int STATUS_CONNECTED = 3;
    private static final int STATUS_DISCONNECTED = 4;
    private static final int STATUS_FIRSTFRAME = 5;
    private static final int ERROR_BAD_PARAM = 1;

    private static RemoteDesktopJni sInstance;

    private final List<IRemoteDesktopListener> desktopListeners = new CopyOnWriteArrayList<>();
    private volatile PluginParam connected;
    private volatile int generation;
    private int frameCount;

    private RemoteDesktopJni() {
    }

    public static synchronized RemoteDesktopJni getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteDesktopJni();
        }
        return sInstance;
    }

    public boolean addRemoteDesktopListener(IRemoteDesktopListener listener) {
        if (listener == null || desktopListeners.contains(listener)) {
            return false;
        }
        return desktopListeners.add(listener);
    }

    public boolean removeRemoteDesktopListener(IRemoteDesktopListener listener) {
        return desktopListeners.remove(listener);
    }

    public synchronized boolean ConnectPlugin(final PluginParam param) {
        final int myGeneration = ++generation;
        connected = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (myGeneration != generation) {
                    return;
                }
                notifyStatusChanged(STATUS_LOGIN, 0);
                if (param == null || TextUtils.isEmpty(param.getAddress()) || TextUtils.isEmpty(param.getSession())) {
                    if (myGeneration == generation) {
                        notifyStatusChanged(STATUS_DISCONNECTED, ERROR_BAD_PARAM);
                    }
                    return;
                }
                synchronized (RemoteDesktopJni.this) {
                    if (myGeneration != generation) {
                        return;
                    }
                    connected = param;
                    frameCount = 0;
                }
                notifyStatusChanged(STATUS_CONNECTED, 0);
                notifyStatusChanged(STATUS_FIRSTFRAME, 0);
                nextFrame(myGeneration);
            }
        }, "RemoteDesktopJni").start();
        return true;
    }

    private void nextFrame(int myGeneration) {
        int frame;
        synchronized (this) {
            if (myGeneration != generation || connected == null) {
                return;
            }
            frame = ++frameCount;
        }
        for (IRemoteDesktopListener l : desktopListeners) {
            l.onNewFrame(frame);
        }
    }

    public synchronized boolean CancelPlugin() {
        generation++;
        boolean wasConnected = connected != null;
        connected = null;
        return wasConnected;
    }

    /** Address of the connected desktop, or null. */
    public String getAddress() {
        PluginParam p = connected;
        return p == null ? null : p.getAddress();
    }

    /** Frames received since the connection was made. */
    public synchronized int getFrameCount() {
        return frameCount;
    }

    /** Participants of the connected session: the desktop's console and this terminal. */
    public UserItem[] getUserList() {
        if (connected == null) {
            return new UserItem[0];
        }
        return new UserItem[]{new UserItem(1, UserItem.TYPE_CONSOLE), new UserItem(2, UserItem.TYPE_TERMINAL)};
    }
}
