// Stand-in for the remote-desktop SDK's JavaPlugin: a plugin that reports its connection status to listeners.
package com.oray.sunlogin.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a plugin: keeps the connector listeners and tells them each status change.
 */
public class JavaPlugin {

    public interface IConnectorListener {
        void onStatusChanged(int nStatus, int nError);
    }

    private final List<IConnectorListener> connectorListeners = new CopyOnWriteArrayList<>();

    public boolean addConnectorListener(IConnectorListener listener) {
        if (listener == null || connectorListeners.contains(listener)) {
            return false;
        }
        return connectorListeners.add(listener);
    }

    public boolean removeConnectorListener(IConnectorListener listener) {
        return connectorListeners.remove(listener);
    }

    protected void notifyStatusChanged(int status, int error) {
        for (IConnectorListener l : connectorListeners) {
            l.onStatusChanged(status, error);
        }
    }
}
