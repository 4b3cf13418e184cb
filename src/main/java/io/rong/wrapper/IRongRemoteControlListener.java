package io.rong.wrapper;

/**
 * Session events for the UI. Every method returns void, so the manager can stand in a no-op proxy.
 */
public interface IRongRemoteControlListener {
    void onRemoteControlOutgoing(RongRemoteControlSession session);

    void onRemoteControlledRinging(String userId);

    void onRemoteControlAccept(RongRemoteControlSession session);

    void onRemoteControlConnected(RongRemoteControlSession session);

    void onRemoteControlDisconnected(RongRemoteControlSession session, RongRemoteControlCommon.DisconnectedReason reason);

    void onError(RongRemoteControlCommon.ErrorCode errorCode);
}
