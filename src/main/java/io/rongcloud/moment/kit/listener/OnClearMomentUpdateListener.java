package io.rongcloud.moment.kit.listener;

/**
 * Told when the moment update marks (new feeds, unread notices) should be cleared.
 */
public interface OnClearMomentUpdateListener {
    void onClearMomentUpdate();
}
