// Stand-in for the chat SDK's ImageViewAware: universal-image-loader's ImageView target under the SDK's name.
package io.rong.imageloader.core.imageaware;

import android.widget.ImageView;

public class ImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware {
    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }
}
