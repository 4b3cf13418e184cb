// Stand-in for the chat SDK's image loader: hands every call on to universal-image-loader 1.9.5 under the names callers use.
package io.rong.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageSize;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongContext;

public class ImageLoader {
    private static final ImageLoader sInstance = new ImageLoader();

    private ImageLoader() {
    }

    /** The loader, set up with a default configuration on first use. */
    public static ImageLoader getInstance() {
        // Unlike universal-image-loader's own getInstance, which leaves the loader unconfigured
        // until init is called, this stub configures it here on first use from RongContext. While
        // that context is null the loader stays unconfigured, and universal-image-loader's display
        // and load calls then throw IllegalStateException.
        sInstance.ensureInit();
        return sInstance;
    }

    private com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    private synchronized void ensureInit() {
        if (!uil().isInited()) {
            Context context = RongContext.getInstance();
            if (context != null) {
                init(context);
            }
        }
    }

    public synchronized void init(Context context) {
        if (uil().isInited()) {
            return;
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(64 * 1024 * 1024)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .build().toUil())
                .build();
        uil().init(config);
    }

    private static com.nostra13.universalimageloader.core.DisplayImageOptions opts(DisplayImageOptions options) {
        return options == null ? null : options.toUil();
    }

    static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(final ImageLoadingListener l) {
        if (l == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                l.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                l.onLoadingFailed(imageUri, view, FailReason.from(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                l.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                l.onLoadingCancelled(imageUri, view);
            }
        };
    }

    static com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener wrap(final ImageLoadingProgressListener l) {
        if (l == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                l.onProgressUpdate(imageUri, view, current, total);
            }
        };
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        uil().displayImage(uri, imageView, opts(options));
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        uil().displayImage(uri, imageView, opts(options), wrap(listener));
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageSize targetSize,
                             ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        uil().displayImage(uri, imageAware, opts(options), targetSize, wrap(listener), wrap(progressListener));
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        uil().loadImage(uri, wrap(listener));
    }

    public void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        uil().loadImage(uri, opts(options), wrap(listener));
    }

    public void loadImage(String uri, ImageSize targetSize, DisplayImageOptions options, ImageLoadingListener listener,
                          ImageLoadingProgressListener progressListener) {
        uil().loadImage(uri, targetSize, opts(options), wrap(listener), wrap(progressListener));
    }

    public DiskCache getDiskCache() {
        return uil().getDiskCache();
    }

    public void clearMemoryCache() {
        uil().clearMemoryCache();
    }

    public void pause() {
        uil().pause();
    }

    public void resume() {
        uil().resume();
    }
}
