package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.MomentHeaderModel;

/**
 * Image view that loads its picture from a url (http, file or content) through the image
 * loader, with rcm_default_image while loading and on failure.
 */
public class AsyncImageView extends AppCompatImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayImage(String url) {
        displayImage(url, R.drawable.rcm_default_image);
    }

    private void displayImage(String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(defaultRes);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options, null, null, null);
    }

    /**
     * The cover of a moments page: the user's cover picture, or defaultDrawableRes without one.
     */
    public void displayCoverImage(MomentHeaderModel model, int defaultDrawableRes) {
        String cover = model == null ? null : model.getCoverUri();
        if (TextUtils.isEmpty(cover)) {
            setImageResource(defaultDrawableRes);
        } else {
            displayImage(cover, defaultDrawableRes);
        }
    }
}
