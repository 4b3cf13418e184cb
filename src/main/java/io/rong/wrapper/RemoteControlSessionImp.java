package io.rong.wrapper;

/**
 * The manager's working copy of the current session. It has exactly the fields of
 * RongRemoteControlSession, so it reuses that class; listeners only ever get snapshots built
 * from it (RongRemoteControlManager.getRemoteControlSession).
 */
class RemoteControlSessionImp extends RongRemoteControlSession {

    RemoteControlSessionImp() {
    }
}
