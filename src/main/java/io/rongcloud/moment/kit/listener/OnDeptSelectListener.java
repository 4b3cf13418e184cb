package io.rongcloud.moment.kit.listener;

import io.rongcloud.moment.lib.net.callback.MomentCallback;

import java.util.List;

/**
 * Supplies the departments a feed can be shown to.
 */
public interface OnDeptSelectListener {
    void getDeptList(MomentCallback<List<String>> callback);
}
