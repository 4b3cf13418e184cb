// Stand-in for the chat SDK's ImageLoadingProgressListener: download progress of a picture.
package io.rong.imageloader.core.listener;

import android.view.View;

public interface ImageLoadingProgressListener {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
