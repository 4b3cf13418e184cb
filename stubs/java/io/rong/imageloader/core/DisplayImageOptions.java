// Stand-in for the chat SDK's DisplayImageOptions: builds universal-image-loader's options under the SDK's name.
package io.rong.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import io.rong.imageloader.core.assist.ImageScaleType;

public final class DisplayImageOptions {
    private final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    com.nostra13.universalimageloader.core.DisplayImageOptions toUil() {
        return options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int resId) {
            b.showImageOnLoading(resId);
            return this;
        }

        public Builder showImageOnLoading(Drawable drawable) {
            b.showImageOnLoading(drawable);
            return this;
        }

        public Builder showImageOnFail(int resId) {
            b.showImageOnFail(resId);
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            b.showImageForEmptyUri(resId);
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            b.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            b.cacheOnDisk(cache);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            b.bitmapConfig(config);
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            b.imageScaleType(type.toUil());
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            b.displayer(displayer);
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            b.considerExifParams(consider);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(b.build());
        }
    }
}
