// Stand-in for the chat SDK's AsyncImageView: shows a portrait from a URI (http, file, content, drawable://) or a default resource.
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.R;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

public class AsyncImageView extends ImageView {
    private int defaultResId = R.drawable.rc_default_portrait;
    private Uri resource;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultDrawable() {
        resource = null;
        setImageResource(defaultResId);
    }

    public void setResource(Uri uri) {
        show(uri == null ? null : uri.toString(), defaultResId);
    }

    public void setResource(String url, int defaultResId) {
        show(url, defaultResId);
    }

    public void setAvatar(Uri uri) {
        show(uri == null ? null : uri.toString(), defaultResId);
    }

    public void setAvatar(String url, int defaultResId) {
        show(url, defaultResId);
    }

    /** The user's portrait from the user info cache; the default resource when they have none. */
    public void setAvatar(String userId, String name, int defaultResId) {
        String url = null;
        if (!TextUtils.isEmpty(userId)) {
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(userId);
            if (info != null && info.getPortraitUri() != null) {
                url = info.getPortraitUri().toString();
            }
        }
        setContentDescription(name);
        show(url, defaultResId);
    }

    private void show(String url, int defRes) {
        if (defRes != 0) {
            defaultResId = defRes;
        }
        if (TextUtils.isEmpty(url)) {
            resource = null;
            setImageResource(defaultResId);
            return;
        }
        resource = Uri.parse(url);
        if (url.startsWith("drawable://")) {
            try {
                setImageResource(Integer.parseInt(url.substring("drawable://".length())));
            } catch (RuntimeException e) {
                setImageResource(defaultResId);
            }
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageOnFail(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(!url.startsWith("drawable://") && !url.startsWith("file://"))
                .build();
        try {
            ImageLoader.getInstance().displayImage(url, this, options);
        } catch (RuntimeException e) {
            setImageResource(defaultResId);
        }
    }
}
