// Stand-in for the chat SDK's SubsamplingScaleImageView: an ImageView that shows the bitmap fitted (no tiling, no zoom gestures).
package io.rong.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class SubsamplingScaleImageView extends ImageView {
    private boolean zoomEnabled = true;

    public SubsamplingScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Decodes the picture (scaled down to at most 2048 px a side) and shows it. */
    public void setImage(ImageSource source) {
        Uri uri = source.getUri();
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            int sample = 1;
            // The stub halves the bitmap until both sides fit 2048 px (5000×3000 gives sample 4,
            // 1250×750); the library's view decodes tiles for full detail on zoom.
            while (bounds.outWidth / sample > 2048 || bounds.outHeight / sample > 2048) {
                sample *= 2;
            }
            o.inSampleSize = sample;
            try (InputStream in = open(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, o);
            }
        } catch (Exception ignored) {
            // unreadable picture: nothing is shown
        }
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }

    private InputStream open(Uri u) throws java.io.IOException {
        if ("file".equals(u.getScheme())) {
            return new java.io.FileInputStream(u.getPath());
        }
        return getContext().getContentResolver().openInputStream(u);
    }

    /** Shows the bitmap filling the width. */
    public void setBitmapFitX(Bitmap bitmap) {
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        setImageBitmap(bitmap);
    }

    public void setBitmapAndFileUri(Bitmap bitmap, Uri fileUri) {
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }

    /**
     * Only stored here; the library's view uses it to switch pinch zoom on or off.
     */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

}
