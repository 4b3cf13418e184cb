// Stand-in for the chat SDK's ImageSize: universal-image-loader's target size under the SDK's name.
package io.rong.imageloader.core.assist;

public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {
    public ImageSize(int width, int height) {
        super(width, height);
    }
}
