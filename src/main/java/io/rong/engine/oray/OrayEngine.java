/*
 * Bridges the native remote-desktop plugin to the app's IRongRemoteDesktopListener. The
 * constructor registers two inner listeners on the plugin's JNI object and publishes that object
 * in RongRemoteControlClient.objectMap. connect starts a session from a RemoteDesktopInfo's media
 * address and session id, and destroy cancels the plugin, unregisters both listeners and empties
 * the map. Plugin callbacks reach the app only through the inner classes: connector status changes
 * become connecting, connected or disconnected events, and new frames become onNewFrame. connect
 * must be called before destroy, because destroy nulls the JNI reference.
 */
package io.rong.engine.oray;

import com.oray.sunlogin.bean.PluginParam;
import com.oray.sunlogin.plugin.JavaPlugin;
import com.oray.sunlogin.plugin.remotedesktop.IRemoteDesktopListener;
import com.oray.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

import io.rong.common.RLog;
import io.rong.engine.oray.remotedesktop.CNTS;
import io.rong.wrapper.IRongRemoteControlEngine;
import io.rong.wrapper.IRongRemoteDesktopListener;
import io.rong.wrapper.RemoteDesktopInfo;
import io.rong.wrapper.RongRemoteControlClient;

public class OrayEngine implements IRongRemoteControlEngine {

    private static final String TAG = OrayEngine.class.getSimpleName();

    /**
     * May be null; every callback that forwards an event checks it before use.
     */
    private IRongRemoteDesktopListener listener;

    private RemoteDesktopJni remoteDesktopJni;
    private JavaPlugin.IConnectorListener connectorListener;
    private IRemoteDesktopListener remoteDesktopListener;

    public OrayEngine(IRongRemoteDesktopListener listener) {
        this.listener = listener;
        connectorListener = new ConnectorListener();
        remoteDesktopListener = new RemoteDesktopListener();
        remoteDesktopJni = RemoteDesktopJni.getInstance();
        // The listeners added here are removed again only in destroy, so until then they keep
        // receiving this JNI object's callbacks.
        remoteDesktopJni.addConnectorListener(connectorListener);
        remoteDesktopJni.addRemoteDesktopListener(remoteDesktopListener);
        // Other code can look the JNI object up under this key; destroy clears the whole map, not
        // only this entry.
        RongRemoteControlClient.objectMap.put("remote_desktop_jni", remoteDesktopJni);
    }

    @Override
    public void connect(RemoteDesktopInfo connectRemoteInfo) {
        RLog.i(TAG, "connect");
        PluginParam param = new PluginParam();
        param.setAddress(connectRemoteInfo.getMediaAddress());
        // Only these two fields of the info are passed to the plugin.
        param.setSession(connectRemoteInfo.getMediaSessionId());
        remoteDesktopJni.ConnectPlugin(param);
    }

    @Override
    public void destroy() {
        RLog.i(TAG, "destroy");
        // The null check makes a repeated destroy skip the plugin calls, while the map is still
        // cleared on each call.
        if (remoteDesktopJni != null) {
            remoteDesktopJni.CancelPlugin();
            remoteDesktopJni.removeConnectorListener(connectorListener);
            remoteDesktopJni.removeRemoteDesktopListener(remoteDesktopListener);
            remoteDesktopJni = null;
        }
        if (RongRemoteControlClient.objectMap != null) {
            RongRemoteControlClient.objectMap.clear();
        }

    }

    class RemoteDesktopListener implements com.oray.sunlogin.plugin.remotedesktop.IRemoteDesktopListener {

        @Override
        public void onNewFrame(int i) {
            RLog.i(TAG, "onNewFrame: " + i);
            if (listener != null) {
                listener.onNewFrame();
            }
        }

        @Override
        public void onEnumScreen(int i) {
            RLog.i(TAG, "onEnumScreen: " + i);
        }

        @Override
        public void onKickUser(int i) {
            RLog.i(TAG, "onKickUser: " + i);
        }

        @Override
        public int onDisplayChanged(int i, int i1, int i2) {
            RLog.i(TAG, "onDisplayChanged: i: " + i + " i1: " + i1 + " i2: " + i2);
            return 0;
        }

        @Override
        public int onSwitchScreenEvent(int i) {
            RLog.i(TAG, "onSwitchScreenEvent: " + i);
            return 0;
        }

        @Override
        public void OnScreenResolutionListReceived() {
            RLog.i(TAG, "OnScreenResolutionListReceived");
        }
    }

    class ConnectorListener implements JavaPlugin.IConnectorListener {

        @Override
        public void onStatusChanged(int nStatus, int nError) {
            RLog.i(TAG, "onStatusChanged: " + nStatus);
            switch (nStatus) {
                case CNTS.CONNECTED:
                    if (listener != null) {
                        listener.onRemoteDesktopConnected();
                    }
                    break;
                case CNTS.LOGIN:
                    if (listener != null) {
                        listener.onRemoteDesktopConnecting();
                    }
                    break;
                case CNTS.DISCONNECTED:
                    if (listener != null) {
                        listener.onRemoteDesktopDisconnected();
                    }
                    break;
            }
        }
    }


}
