package io.rong.engine.oray.xmlview;

import android.view.View;

/**
 * Asked to fill in an XmlView's views each time it is about to be shown.
 */
public interface OnPrepareViewDelegate {
    void onPrepareView(Object sender, View rootView);
}
