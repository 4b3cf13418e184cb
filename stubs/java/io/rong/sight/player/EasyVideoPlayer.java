// Stand-in for the chat SDK's EasyVideoPlayer: a plain view with a close button and a list button; it plays nothing and reports each step.
package io.rong.sight.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class EasyVideoPlayer extends FrameLayout {
    private EasyVideoCallback callback;
    private OnInfoCallBack infoCallBack;
    private Uri source;
    private boolean playing;
    private final ImageView sightList;
    private final TextView label;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sightList = new ImageView(context);
        sightList.setImageResource(android.R.drawable.ic_menu_agenda);
        sightList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (callback != null) {
                    callback.onSightListRequest();
                }
            }
        });
        addView(sightList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (playing) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    public interface OnInfoCallBack {
        void onInfo();
    }

    public android.view.View getImageViewSightList() {
        return sightList;
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setOnInfoListener(OnInfoCallBack callBack) {
        infoCallBack = callBack;
    }

    /** Takes the video; the stand-in shows its file name and reports preparing, prepared and info. */
    public void setSource(Uri source) {
        this.source = source;
        label.setText(source == null ? "" : source.getLastPathSegment());
        // Both calls come at once, inside setSource; the library's player reports onPrepared only
        // later, when the video has loaded and can play.
        if (callback != null) {
            callback.onPreparing(this);
            callback.onPrepared(this);
        }
        if (infoCallBack != null) {
            infoCallBack.onInfo();
        }
    }

    /**
     * Here start only sets the flag and reports onStarted; unlike the library's player, no video
     * plays, so onCompletion and onBuffering never come.
     */
    public void start() {
        playing = true;
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            if (callback != null) {
                callback.onPaused(this);
            }
        }
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        source = null;
    }
}
