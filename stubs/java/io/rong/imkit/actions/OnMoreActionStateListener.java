// Stand-in for the chat SDK's OnMoreActionStateListener: told when the multi-select bar opens or closes.
package io.rong.imkit.actions;

public interface OnMoreActionStateListener {
    void onShownMoreActionLayout();

    void onHiddenMoreActionLayout();
}
