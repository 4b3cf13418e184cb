package io.rong.wrapper;

/**
 * Told when an invitation from a peer has started an incoming session.
 */
public interface IRongReceivedRemoteControlListener {
    void onReceivedRemoteControl(RongRemoteControlSession session);
}
