package io.rong.engine.oray.xmlview;

import android.view.View;

/**
 * Told of a click on a sub view of an XmlView. sender is the object set with XmlView.setSender
 * (for a popup, the popup itself).
 */
public interface OnSubViewClickListener {
    void onSubViewClick(Object sender, View subView);
}
