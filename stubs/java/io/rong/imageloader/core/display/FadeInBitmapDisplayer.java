// Stand-in for the chat SDK's FadeInBitmapDisplayer: universal-image-loader's fade-in under the SDK's name.
package io.rong.imageloader.core.display;

public class FadeInBitmapDisplayer extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer {
    public FadeInBitmapDisplayer(int durationMillis) {
        super(durationMillis);
    }
}
