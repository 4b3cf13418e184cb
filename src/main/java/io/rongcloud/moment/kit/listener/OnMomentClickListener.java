package io.rongcloud.moment.kit.listener;

import android.net.Uri;
import android.view.View;

/**
 * Set by the app to react to taps on a user (portrait or name) and to forward a moment picture.
 */
public interface OnMomentClickListener {
    void onClick(View v, String userId);

    void onForwardClick(View v, Uri fileUri);
}
