/*
 * Supplies the pages of a swipeable preview of chat messages. Image messages appear in a zoomable
 * view, and short-video (sight) messages appear as a thumbnail that downloads and plays on demand.
 * instantiateItem puts each page into one of four reused ViewHolder slots, chosen by position % 4.
 * divideLoadImage then picks a thumbnail, a disk-cached file or a network load, and
 * handleDestructionMessage draws the burn-after-reading countdown. setPrimaryItem keeps
 * mCurrentPosition, which decides whether a finished load calls sendDestructingMsg to mark a
 * received burn message read, announce it and start its countdown. Clicks, long clicks and player
 * events find their page through the position stored in each view's tag.
 */
package cn.edu.evlario.nbc.ui.preview.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.preview.CircleProgressView;
import cn.edu.evlario.nbc.ui.preview.ConversationPicturesPagerActivity;
import cn.edu.evlario.nbc.ui.utils.Utils;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;

import io.rong.eventbus.EventBus;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.utils.ImageDownloadManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.destruct.DestructionTaskManager;
import io.rong.imlib.destruct.MessageBufferPool;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.DestructionCmdMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.sight.player.EasyVideoCallback;
import io.rong.sight.player.EasyVideoPlayer;
import io.rong.subscaleview.ImageSource;
import io.rong.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click, long-click and video-player callback for every page at once, so each handler
 * recovers its page from the tag of the view or player it receives.
 */
public class ImageViewPagerAdapter extends PagerAdapter implements View.OnClickListener, EasyVideoCallback, View.OnLongClickListener {

    private static final String TAG = "ImageViewPagerAdapter";
    /**
     * One message per page; the binding and countdown steps return early on a null entry.
     */
    private ArrayList<Message> data;
    private Context context;
    /**
     * Four reusable holders. A page's holder is cache[position % 4], so binding a page four
     * positions away takes over the same slot.
     */
    private ViewHolder[] cache;
    /**
     * Page last reported as primary; image loads and sight downloads that finish on any other page
     * do not mark their message read.
     */
    private int mCurrentPosition;
    /**
     * Page opened first. Its sight message starts playing when it is bound, and the field then
     * becomes -1 so later binds never autoplay.
     */
    private int mStartPosition;
    /**
     * Message on the primary page; countdown ticks for any other message are ignored while this is
     * set.
     */
    private Message currentMessage;
    /**
     * Set through setPagerItemClickListener; every use checks it for null first.
     */
    private OnViewPagerChangedListener mListener;

    /**
     * Both position fields start at the opening page, so setPrimaryItem does nothing on its first
     * call for that page. For that page, the load callbacks mark the message read instead.
     */
    public ImageViewPagerAdapter(Context context, ArrayList<Message> data, int position) {
        this.cache = new ViewHolder[4];
        this.context = context;
        this.data = data;
        this.mStartPosition = position;
        this.mCurrentPosition = position;
        for (int i = 0; i < cache.length; i++) {
            cache[i] = new ViewHolder();
        }
    }

    /**
     * Sends no notification. When the pager is later notified, getItemPosition makes every live
     * page rebuild from this list.
     */
    public void setData(ArrayList<Message> data) {
        this.data = data;
    }

    /**
     * setPrimaryItem overwrites this value whenever the page on screen changes.
     */
    public void setCurrentMessage(Message message) {
        this.currentMessage = message;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
        // re-instantiate all live pages, so each page is rebound from the current data.
        return POSITION_NONE;//默认返回POSITION_UNCHANGED
    }

    /**
     * The page's own view is always removed. When its slot has meanwhile been bound to another
     * page (a jump), that page keeps its holder and player.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Example: pages 1 and 5 share slot 1. If page 5 was bound before page 1 is destroyed,
        // only page 1's view is removed here, and page 5's player stays.
        if (getViewHolder(position).itemView != object) {
            container.removeView((View) object);
            return;
        }
        // The holder is looked up by position % 4 and still holds this page's view here.
        ViewHolder viewHolder = getViewHolder(position);
        if (viewHolder.easyVideoPlayer != null) {
            // The player is released and cleared before its view goes; the next bind of this slot
            // finds a fresh one in the new layout.
            viewHolder.easyVideoPlayer.release();
            viewHolder.easyVideoPlayer = null;
        }

        container.removeView(viewHolder.itemView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // bindView inflates a new view into the slot each time, replacing the page it held. The
        // view returned here is the object that isViewFromObject and destroyItem compare against.
        ViewHolder viewHolder = getViewHolder(position);
        bindView(container, viewHolder, position);
        container.addView(viewHolder.itemView);
        return viewHolder.itemView;
    }

    /**
     * The pager calls this with the page on screen. A received burn-after-reading picture already
     * loaded there is marked read now, and its countdown is the one shown.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Message message = data.get(position);
        // Work happens only when the page changes, so repeated calls for the same page are cheap.
        if (position != mCurrentPosition && message != null) {
            mCurrentPosition = position;
            currentMessage = message;
            ViewHolder holder = getViewHolder(position);
            // A visible progress ring means the image is still loading, and a visible refresh
            // button means it failed. In either case the read mark waits for the load callback or
            // a retry. Sight pages are marked read only when their video becomes playable.
            if (message.getContent() instanceof ImageMessage && holder.progressBar.getVisibility() != View.VISIBLE
                    && holder.refreshButton.getVisibility() != View.VISIBLE) {
                sendDestructingMsg(message, position, holder);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, the object that instantiateItem returns.
        return view == object;
    }

    /**
     * Fills the holder from a freshly inflated page layout and registers this adapter as the
     * listener on each interactive view. It then loads the content and sets up the countdown.
     */
    private void bindView(ViewGroup container, final ViewHolder holder, final int position) {
        holder.itemView = LayoutInflater.from(context).inflate(R.layout.rce_photo_viewpager_item, container, false);
        holder.refreshButton = (ImageView) holder.itemView.findViewById(R.id.refresh_loading);
        holder.refreshDescrip = (TextView) holder.itemView.findViewById(R.id.description);
        holder.progressBar = (CircleProgressView) holder.itemView.findViewById(R.id.rc_progress);
        holder.playSight = (ImageView) holder.itemView.findViewById(R.id.play_sight_message);
        holder.pictureContainer = (RelativeLayout) holder.itemView.findViewById(R.id.picture_container);
        holder.easyVideoPlayer = (EasyVideoPlayer) holder.itemView.findViewById(R.id.playbackView);
        holder.easyVideoPlayer.getImageViewSightList().setVisibility(View.GONE);//隐藏按钮
        holder.subsamplingScaleImageView = (SubsamplingScaleImageView) holder.itemView.findViewById(R.id.rc_photoView);
        holder.mCountDownView = (TextView) holder.itemView.findViewById(R.id.rc_count_down);
        holder.pictureContainer.setVisibility(View.VISIBLE);
        holder.easyVideoPlayer.setVisibility(View.GONE);
        holder.refreshButton.setOnClickListener(this);
        holder.pictureContainer.setOnClickListener(this);
        holder.easyVideoPlayer.setCallback(this);
        holder.playSight.setOnClickListener(this);
        holder.subsamplingScaleImageView.setOnClickListener(this);
        holder.subsamplingScaleImageView.setOnLongClickListener(this);

        // onClick, onLongClick and onCompletion read these tags back as the page position, so each
        // view must carry one.
        holder.subsamplingScaleImageView.setTag(position);
        holder.refreshButton.setTag(position);
        holder.playSight.setTag(position);
        holder.easyVideoPlayer.setTag(position);
        holder.pictureContainer.setTag(position);
        // If the image is already cached on the current page, this load may mark the message read.
        // The countdown setup below then starts the timer instead of showing the idle badge.
        divideLoadImage(holder, position, false);
        handleDestructionMessage(position, holder);
    }

    /**
     * Picks the countdown state: a read burn message gets a live timer, an unread one gets the
     * idle badge, and any other message gets no countdown.
     */
    private void handleDestructionMessage(final int position, final ViewHolder holder) {
        Message message = data.get(position);
        if (message == null) {
            return;
        }
        // readTime > 0 means the message was read, either earlier or just now by
        // sendDestructingMsg. A timer registered under the "image_preview" tag then reports the
        // time left.
        if (message.getContent().isDestruct() && message.getReadTime() > 0) {
            holder.mCountDownView.setVisibility(View.VISIBLE);//显示倒计时
            RongIM.getInstance().createDestructionTask(message, new DestructionTaskManager.OnOverTimeChangeListener() {

                @Override
                public void onMessageDestruct(int messageId) {
                }

                @Override
                public void onOverTimeChanged(final int messageId, final long leftTime) {
                    // Each tick is posted to the countdown view, so the view is updated on the UI
                    // thread.
                    holder.mCountDownView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A tick for a message other than the one on screen is dropped; while
                            // currentMessage is null, every tick is shown.
                            if (currentMessage != null && messageId != currentMessage.getMessageId()) {
                                return;
                            }
                            // Example: leftTime 12 shows the counting badge with 12, leftTime 45
                            // shows the badge without a number, and leftTime 0 closes the preview.
                            if (leftTime <= 30 && leftTime > 0) {
                                holder.mCountDownView.setBackgroundResource(R.drawable.rc_count_down_preview_count);
                                holder.mCountDownView.setText(context.getResources().getString(R.string.rc_time_count_down, leftTime));
                            } else if (leftTime > 30) {
                                holder.mCountDownView.setBackgroundResource(R.drawable.rc_count_down_preview_no_count);
                            }
                            // On expiry a toast is shown and the preview finishes, which casts the
                            // adapter's context to Activity.
                            if (leftTime <= 0) {
                                String des = context.getResources().getString(R.string.rc_toast_message_destruct);
                                Toast.makeText(context, des, Toast.LENGTH_LONG).show();
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
            }, "image_preview");
        } else if (message.getContent().isDestruct()) {//显示默认倒计时背景
            // Visibility stays as the layout defines it; only the background changes until the
            // message is read.
            holder.mCountDownView.setBackgroundResource(R.drawable.rc_count_down_preview_no_count);
        } else {
            holder.mCountDownView.setVisibility(View.GONE);//不显示倒计时
        }
    }

    /**
     * Passing originalPhoto as true loads the full image even where the thumbnail would normally
     * be shown; bindView and reLoadImage pass false.
     */
    public void divideLoadImage(final ViewHolder holder, final int position, boolean originalPhoto) {
        Message message = data.get(position);
        if (message == null) {
            return;
        }
        MessageContent content = message.getContent();
        if (content instanceof ImageMessage) {
            holder.playSight.setVisibility(View.GONE);
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            final Uri thumUri = imageMessage.getThumUri();

            Uri imageUri;
            // A local copy is preferred over the remote one.
            if (imageMessage.getLocalUri() == null) {
                imageUri = imageMessage.getRemoteUri();
            } else {
                imageUri = imageMessage.getLocalUri();
            }

            // Example: if Utils.isShowImageThumb is true and originalPhoto is false, thumUri is
            // loaded. If originalPhoto is true, the local or remote image is loaded, and the
            // thumbnail is used only when both of those are null.
            final Uri loadUri = ((Utils.isShowImageThumb(message)) && !originalPhoto) || imageUri == null ? thumUri : imageUri;

            loadImage(message, holder, position, thumUri, loadUri, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // The ring shows current out of total as the loader reports them, with the
                    // maximum reset on every update.
                    holder.progressBar.setMax(total);
                    holder.progressBar.setProgress(current);
                }
            });
        } else if (content instanceof SightMessage) {
            // Sight pages show the decoded thumbnail with zoom turned off; a thumbnail that fails
            // to decode leaves the view unset.
            Bitmap bitmap = BitmapFactory.decodeFile(((SightMessage) content).getThumbUri().getEncodedPath());
            if (bitmap != null) {
                holder.subsamplingScaleImageView.setBitmapFitX(bitmap);
            }
            holder.subsamplingScaleImageView.setZoomEnabled(false);
            holder.playSight.setVisibility(View.VISIBLE);

            if (mStartPosition == position) {
                loadMedia(position, holder, message);
                mStartPosition = -1;
            }
        }
    }

    /**
     * Plays a sight message, downloading it first if its file is not present yet. A received burn
     * message is marked read once the video is available.
     */
    public void loadMedia(final int position, final ViewHolder holder, final Message message) {
        SightMessage sightMessage = (SightMessage) message.getContent();
        String[] permissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission a request is made and nothing plays on this call; tapping
        // play calls this method again.
        if (!PermissionCheckUtil.requestPermissions((Activity) context, permissionList))
            return;
        if (!Utils.isSightDownloaded(sightMessage)) {
            // During the download only the progress ring is visible; the callbacks below bring
            // back the player, the play button or the retry controls.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.refreshButton.setVisibility(View.GONE);
            holder.refreshDescrip.setVisibility(View.GONE);
            holder.playSight.setVisibility(View.GONE);
            RongIM.getInstance().downloadMediaMessage(message, new IRongCallback.IDownloadMediaMessageCallback() {

                @Override
                public void onSuccess(Message message) {
                    // The page may have been swiped away during the download, so only a page still
                    // on screen is marked read.
                    if (position == mCurrentPosition) {
                        sendDestructingMsg(data.get(position), position, holder);
                    }
                    holder.playSight.setVisibility(View.GONE);
                    holder.easyVideoPlayer.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    // Uses the message handed back by the download callback to find the local path
                    // for the player.
                    initSightPlayer(holder, (SightMessage) message.getContent());
                }

                @Override
                public void onProgress(Message message, int progress) {
                    holder.progressBar.setProgress(progress);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    holder.refreshButton.setVisibility(View.VISIBLE);
                    holder.refreshDescrip.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCanceled(Message message) {
                    holder.playSight.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // An already downloaded video is marked read whichever page is current.
            sendDestructingMsg(message, position, holder);
            initSightPlayer(holder, sightMessage);
        }
    }

    /**
     * Shows an image from the loader's disk cache at once if it is there. Otherwise it loads the
     * image through ImageLoader, with the thumbnail as a placeholder and a separate path for
     * out-of-memory failures.
     */
    private void loadImage(final Message message, final ViewHolder holder, final int position, final Uri thumbUri, final Uri imageUri, ImageLoadingProgressListener progressListener) {
        final Uri uri;
        // The disk cache is keyed by the URI string, the same key onLoadingComplete uses to find
        // the saved file.
        File file = ImageLoader.getInstance().getDiskCache().get(imageUri.toString());
        if (file != null) {
            uri = Uri.fromFile(file);

            holder.refreshButton.setVisibility(View.GONE);
            holder.refreshDescrip.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            holder.subsamplingScaleImageView.setImage(ImageSource.uri(uri));

            if (position == mCurrentPosition) {
                sendDestructingMsg(message, position, holder);
            }
            return;
        }
        // Images are loaded unscaled in RGB_565, which takes two bytes per pixel instead of the
        // four of ARGB_8888, and EXIF orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        // No target view is given, so the result arrives only through this listener, which places
        // it into the holder.
        ImageLoader.getInstance().loadImage(imageUri.toString(), null, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
                // The thumbnail stands in while the full image loads.
                Bitmap bitmap = BitmapFactory.decodeFile(thumbUri.getPath());
                holder.subsamplingScaleImageView.setBitmapFitX(bitmap);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
                holder.refreshDescrip.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(final String imageUri, View view, final FailReason failReason) {
                RceLog.e(TAG, "onLoadingFailed() failReason.getType() = " + failReason.getType() + "; imageUri:" + imageUri);
                // Only out-of-memory failures get a second attempt; every other failure shows the
                // retry controls.
                if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    String[] permissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Without write permission the request is made and the retry controls appear,
                    // so the user can retry after granting it.
                    if (!PermissionCheckUtil.checkPermissions(context, permissionList)) {
                        PermissionCheckUtil.requestPermissions((ConversationPicturesPagerActivity) context, permissionList);
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.refreshDescrip.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        return;
                    }
                    // Records the out-of-memory failure in a flag shared through the activity
                    // class.
                    ConversationPicturesPagerActivity.isOOM = true;
                    final long oldTime = System.currentTimeMillis();
                    // A local file is given to the scale view by URI rather than as a decoded
                    // bitmap; a remote image is first downloaded and then shown from its local
                    // path the same way.
                    if (imageUri.startsWith("file://")) {
                        holder.subsamplingScaleImageView.setImage(ImageSource.uri(imageUri));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.refreshDescrip.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        ImageDownloadManager.getInstance().downloadImage(imageUri, new ImageDownloadManager.DownloadStatusListener() {
                            @Override
                            public void downloadSuccess(String localPath, Bitmap bitmap) {
                                holder.subsamplingScaleImageView.setImage(ImageSource.uri(localPath));
                                holder.refreshButton.setVisibility(View.GONE);
                                holder.refreshDescrip.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.GONE);
                                Log.e(ImageDownloadManager.class.getSimpleName(), "use time : " + (System.currentTimeMillis() - oldTime));
                            }

                            @Override
                            public void downloadFailed(ImageDownloadManager.DownloadStatusError error) {
                                if (error == ImageDownloadManager.DownloadStatusError.DEVICE_DISABLE) {
                                } else {
                                    if (error == ImageDownloadManager.DownloadStatusError.DOWNLOAD_FAILED) {

                                    }
                                }
                                // Whatever the error, the retry controls come back and the ring is
                                // hidden.
                                holder.refreshButton.setVisibility(View.VISIBLE);
                                holder.refreshDescrip.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    holder.refreshButton.setVisibility(View.VISIBLE);
                    holder.refreshDescrip.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The read mark waits until the full image arrives, and is applied only for the
                // page on screen.
                if (position == mCurrentPosition) {
                    sendDestructingMsg(message, position, holder);
                }
                // The file URI is passed along with the bitmap; it is null when the disk cache
                // holds no file for this key.
                File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                Uri uri = (file != null) ? Uri.fromFile(file) : null;
                holder.refreshButton.setVisibility(View.GONE);
                holder.refreshDescrip.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.subsamplingScaleImageView.setBitmapAndFileUri(loadedImage, uri);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // A cancel hides the retry controls and leaves the progress ring as it was.
                holder.refreshButton.setVisibility(View.GONE);
                holder.refreshDescrip.setVisibility(View.GONE);
            }
        }, progressListener);
    }

    /**
     * Marks a received, still unread burn-after-reading message as read, announces it and starts
     * its countdown. Once readTime is set, further calls for the same message do nothing.
     */
    private void sendDestructingMsg(Message message, int position, ViewHolder holder) {
        // The unique ID must be non-empty because the destruction command names the message by it.
        if (message.getContent().isDestruct() && message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getReadTime() <= 0 && !TextUtils.isEmpty(message.getUId())) {
            // The read time is the local clock adjusted by the client's delta time.
            long readTime = System.currentTimeMillis() - RongIMClient.getInstance().getDeltaTime();
            RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), readTime, null);
            // The read time is saved through the client and also set on this in-memory object, so
            // checks here and in handleDestructionMessage see it at once.
            message.setReadTime(readTime);
            DestructionCmdMessage destructionCmdReadMessage = new DestructionCmdMessage();
            destructionCmdReadMessage.addBurnMessageUId(message.getUId());
            // The destruction command is buffered for the same conversation and target as the
            // burned message.
            MessageBufferPool.getInstance().putMessageInBuffer(Message.obtain(message.getTargetId(), message.getConversationType(), destructionCmdReadMessage));
            Event.UpdateMessageEvent updateMessageEvent = new Event.UpdateMessageEvent(message);
            // Other screens learn of the new read state through the event bus.
            EventBus.getDefault().post(updateMessageEvent);
            // Now that readTime is positive, this takes the timer branch and starts the countdown.
            handleDestructionMessage(position, holder);
        }
    }

    @Override
    public void onClick(View v) {
        // Every view this adapter listens to carries its page position as its tag.
        int position = (int) v.getTag();
        Message message = data.get(position);
        if (v.getId() == R.id.refresh_loading) {
            reLoadImage(position);
        } else if (v.getId() == R.id.play_sight_message) {
            loadMedia(position, getViewHolder(position), message);
        } else if (v.getId() == R.id.picture_container) {
            // Tapping the picture container closes the preview, while a tap on the photo itself
            // goes to the listener.
            if (v.getContext() != null && v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).finish();
            }
        } else if (v.getId() == R.id.rc_photoView) {
            if (mListener != null) {
                mListener.onItemClick(v);
            }
        }
    }

    /**
     * Retries the failed load: images go through divideLoadImage again, and sights are downloaded
     * again.
     */
    private void reLoadImage(int position) {
        Message message = data.get(position);
        MessageContent content = message.getContent();
        ViewHolder viewHolder = getViewHolder(position);
        if (content instanceof ImageMessage) {
            divideLoadImage(viewHolder, position, false);
        } else if (content instanceof SightMessage) {
            loadMedia(position, viewHolder, message);
        }
    }

    /**
     * The player callbacks from here to onError take no action; only completion and closing are
     * handled.
     */
    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    public void onResume(int position) {
        // 暂无实现, 如有其他操作可添加在此处
    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    /**
     * When a video ends, its page returns to the thumbnail and play button.
     */
    @Override
    public void onCompletion(EasyVideoPlayer player) {
        int position = (int) player.getTag();
        updateToPreviewPicture(position);
    }

    @Override
    public void onSightListRequest() {

    }

    /**
     * Pauses only sight pages; the player on an image page is never started.
     */
    public void onPause(int position) {
        Message message = data.get(position);
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof SightMessage) {
            getViewHolder(position).easyVideoPlayer.pause();
        }
    }

    /**
     * Cancels any running download and stops the player on a sight page, then restores the
     * thumbnail view on every page.
     */
    public void stopPlay(int position) {
        Message message = data.get(position);
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof SightMessage) {
            RongIM.getInstance().cancelDownloadMediaMessage(message, null);
            getViewHolder(position).easyVideoPlayer.stop();
        }
        updateToPreviewPicture(position);
    }

    /**
     * Reverses initSightPlayer: the play button and thumbnail container show again, and the player
     * is hidden.
     */
    private void updateToPreviewPicture(int position) {
        Message message = data.get(position);
        ViewHolder viewHolder = getViewHolder(position);

        viewHolder.playSight.setVisibility(View.VISIBLE);
        viewHolder.easyVideoPlayer.setVisibility(View.GONE);
        viewHolder.pictureContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Example: positions 2, 6 and 10 all map to cache[2]. Positions are assumed non-negative,
     * since a negative one would give a negative index.
     */
    public ViewHolder getViewHolder(int position) {
        return cache[position % 4];
    }

    /**
     * Forwards the player's close action to the listener.
     */
    @Override
    public void onClose() {
        if (mListener != null) {
            mListener.onPlayerCloseClicked();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false below reports the long press as not consumed, whether or not a listener
        // is set.
        if (mListener != null) {
            int position = (int) view.getTag();
            mListener.onItemLongClick(view, position);
        }
        return false;
    }

    /**
     * Views of one page slot. bindView replaces every field on each bind, and destroyItem clears
     * easyVideoPlayer after releasing it.
     */
    public class ViewHolder {
        ImageView refreshButton;
        TextView refreshDescrip;
        CircleProgressView progressBar;
        EasyVideoPlayer easyVideoPlayer;
        SubsamplingScaleImageView subsamplingScaleImageView;
        ImageView playSight;
        RelativeLayout pictureContainer;
        View itemView;
        TextView mCountDownView;
    }

    /**
     * 初始化小视频播放器
     */
    private void initSightPlayer(final ViewHolder holder, SightMessage sightMessage) {
        holder.easyVideoPlayer.setVisibility(View.VISIBLE);
        holder.easyVideoPlayer.setBackgroundColor(Color.TRANSPARENT);

        // The thumbnail container stays visible until the player's info callback fires, then hides
        // so the video shows through.
        holder.easyVideoPlayer.setOnInfoListener(new EasyVideoPlayer.OnInfoCallBack() {
            @Override
            public void onInfo() {
                holder.pictureContainer.setVisibility(View.GONE);
            }
        });
        // Plays from the downloaded file's local path.
        holder.easyVideoPlayer.setSource(sightMessage.getLocalPath());
    }

    /**
     * Receives photo taps, long presses and player closing; passing null turns them off.
     */
    public void setPagerItemClickListener(OnViewPagerChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * onItemLongClick also gets the page position taken from the view's tag, while onItemClick
     * gets only the view.
     */
    public interface OnViewPagerChangedListener {
        void onItemLongClick(View view, int position);

        void onItemClick(View view);

        void onPlayerCloseClicked();
    }
}
