/*
 * Shows a list of image URIs as ViewPager pages, each loading its image through the shared
 * ImageLoader with a progress ring, a retry button and a tap mask. Long-pressing a page opens a
 * dialog whose three actions all first fetch the image as a file (disk cache, download or local
 * content URI) and copy it to public storage. Save then only reports the outcome, forward hands a
 * file URI to the kit's forward handler, and QR decodes the file. A decoded group key leads to a
 * server membership check; an http(s) text starts a web activity. Views carry state in tags: the
 * page root holds its position, the mask and image view hold the URI, and the retry button holds
 * its ViewHolder.
 */
package io.rongcloud.moment.kit.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.rong.common.RLog;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.assist.ImageScaleType;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imageloader.core.listener.ImageLoadingProgressListener;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.subscaleview.SubsamplingScaleImageView;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.RongMomentKit;
import io.rongcloud.moment.kit.utils.KitStorageUtils;
import io.rongcloud.moment.kit.utils.SystemUtils;
import io.rongcloud.moment.kit.views.CircleProgressView;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.net.MomentErrorCode;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;
import io.rongcloud.moment.lib.utils.MediaUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the click and long-click listener for every page, and tells sources apart by
 * view id or by the type of the view's tag.
 */
public class ScanImagePagerAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "ScanImagePagerAdapter";
    /**
     * Used for inflation, dialogs and toasts, and cast to Activity for permission requests and for
     * finish() after a group QR lookup.
     */
    private Context context;
    /**
     * The constructor stores the caller's list object itself, so getCount and every lookup by
     * position read its current contents.
     */
    private List<String> imageUris;
    /**
     * May be null; each call site checks before using it.
     */
    private OnClickListener onItemClickListener;

    public ScanImagePagerAdapter(Context context, List<String> imageUris, OnClickListener onItemClickListener) {
        this.context = context;
        this.imageUris = imageUris;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return imageUris.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so a changed list rebuilds pages rather than keeping stale ones.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh holder and view per page; nothing is recycled, because destroyItem only removes
        // the view.
        ViewHolder viewHolder = new ViewHolder();
        bindView(container, viewHolder, position);
        container.addView(viewHolder.itemView);
        // The root view is the page key, which is why isViewFromObject compares by identity.
        return viewHolder.itemView;
    }

    private void bindView(ViewGroup container, final ViewHolder viewHolder, int position) {
        viewHolder.itemView = LayoutInflater.from(context).inflate(R.layout.rcm_moment_picture_preview_pager_item, container, false);
        viewHolder.itemView.setOnLongClickListener(this);
        // The Integer position tag is read back by the retry handler and by onLongClick.
        viewHolder.itemView.setTag(position);
        viewHolder.refreshButton = (ImageView) viewHolder.itemView.findViewById(R.id.refresh_loading);
        viewHolder.description = (TextView) viewHolder.itemView.findViewById(R.id.description);
        viewHolder.progressBar = (CircleProgressView) viewHolder.itemView.findViewById(R.id.rc_progress);
        viewHolder.viewMask = viewHolder.itemView.findViewById(R.id.view_mask);
        viewHolder.subsamplingScaleImageView = (SubsamplingScaleImageView) viewHolder.itemView.findViewById(R.id.rc_photoView);
        // A long press here reports the URI that loadImage stored in this view's tag.
        viewHolder.subsamplingScaleImageView.setOnLongClickListener(this);
        viewHolder.subsamplingScaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick((String) viewHolder.subsamplingScaleImageView.getTag());
                }

            }
        });
        viewHolder.refreshButton.setOnClickListener(this);
        viewHolder.viewMask.setOnClickListener(this);
        // The mask's URI tag is what onClick passes to the item listener.
        viewHolder.viewMask.setTag(imageUris.get(position));
        // The retry button carries its holder so onClick can reload the same page without
        // searching for its views.
        viewHolder.refreshButton.setTag(viewHolder);
        loadImage(viewHolder, position);
    }

    private void loadImage(final ViewHolder holder, final int position) {
        // The file at the URI's path is the loading placeholder. A null URI is parsed as an empty
        // string, and when no readable image is at that path createFromPath gives null, so no
        // placeholder shows.
        Drawable defaultDrawable = Drawable.createFromPath(Uri.parse(imageUris.get(position) == null ? "" : imageUris.get(position)).getPath());
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(defaultDrawable) // 加载图片时，显示本地原图
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .bitmapConfig(Bitmap.Config.RGB_565) //设置颜色模式
                .imageScaleType(ImageScaleType.NONE) //不缩放图片
                .considerExifParams(true) // 考虑EXIF参数
                .build();
        // The image view's tag is read by its click listener and by onLongClick.
        holder.subsamplingScaleImageView.setTag(imageUris.get(position));
        // No target view is given, so the callbacks below update the holder directly.
        ImageLoader.getInstance().loadImage(imageUris.get(position), null, displayOptions, new ImageLoadingListener() {
            //在加载开始的时候被调用
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
                holder.description.setVisibility(View.GONE);
                holder.viewMask.setVisibility(View.VISIBLE);
                holder.progressBar.setTop(100);
                holder.progressBar.setProgress(1);
            }

            //加载失败的时候被调用
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                RLog.e(TAG, "onLoadingFailed failReason: " + failReason.getCause());
                // The mask stays visible after a failure, so tapping it still reaches the item
                // listener while the retry button offers a reload.
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }

            //加载完成的时候被调用
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.refreshButton.setVisibility(View.GONE);
                holder.description.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.viewMask.setVisibility(View.GONE);
                Uri uri = null;
                if (!TextUtils.isEmpty(imageUri)) {
                    // The disk-cache file is passed with the bitmap when present; if nothing is
                    // cached for the URI, a null uri goes along with only the bitmap.
                    File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    if (file != null) {
                        uri = Uri.fromFile(file);
                    }
                    holder.subsamplingScaleImageView.setBitmapAndFileUri(loadedImage, uri);
                } else {
                    RLog.e(TAG, "Exception: image load complete but uri is null");
                }
            }

            //加载取消的时候会被调用。
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // Cancellation leaves the progress ring and mask in whatever state they had.
                holder.refreshButton.setVisibility(View.GONE);
                holder.description.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {

            //监听加载进度
            @Override
            public void onProgressUpdate(String imageUri, View view, int current,int total) {
                // The ring's maximum is reset on each update to the reported total, e.g. current
                // 512 of total 2048 fills a quarter.
                holder.progressBar.setMax(total);
                holder.progressBar.setProgress(current);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Retry takes the holder from the button tag and the position from the root tag, then
        // reruns loadImage on the same views.
        if (v.getId() == R.id.refresh_loading) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int position = (int) viewHolder.itemView.getTag();
            loadImage(viewHolder, position);
        } else if(v.getId() == R.id.view_mask){
            if(onItemClickListener != null){
                onItemClickListener.onClick((String) v.getTag());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        // 条目根视图的 tag 是位置，其余视图的 tag 是图片地址
        showDialog(tag instanceof Integer ? imageUris.get((Integer) tag) : (String) tag);
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    /**
     * 查看文件对话框
     */
    private void showDialog(final String imgUri) {
        // Permissions are checked only for an Activity context; when the check reports false, no
        // dialog appears for this long press.
        if (context instanceof Activity) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean result = PermissionCheckUtil.requestPermissions((Activity) context, permissions);
            if (!result) {
                return;
            }
        }

        // The dialog is shown before its window content is replaced with the custom layout.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.rcm_moment_dialog_select_pictures);
        // The layout's ids are reused: tv_taking_pictures becomes the forward action and
        // tv_selecting_albums the save action.
        TextView tvForward = (TextView) window.findViewById(R.id.tv_taking_pictures);
        TextView tvSave = (TextView) window.findViewById(R.id.tv_selecting_albums);
        TextView tvQRCode = (TextView) window.findViewById(R.id.tv_qrcode);
        tvForward.setText(context.getResources().getString(R.string.rc_moment_view_pager_forward));
        tvSave.setText(context.getResources().getString(R.string.rc_moment_view_pager_save));
        // 添加事件监听
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // getMediaFile has already copied the file to public storage, so this callback
                // only toasts success or failure.
                getMediaFile(imgUri, new OnDownloadListener() {
                    @Override
                    public void downloadMediaCallback(File file) {
                        if (file != null && file.exists()) {
                            SystemUtils.showMomentToast(context.getApplicationContext(), context.getResources().getString(R.string.rc_moment_save_picture_at));
                        } else {
                            SystemUtils.showMomentToast(context.getApplicationContext(), context.getResources().getString(R.string.rc_moment_view_pager_save_media_failure));
                        }
                    }
                });
            }
        });

        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getMediaFile(imgUri, new OnDownloadListener() {
                    @Override
                    public void downloadMediaCallback(File file) {
                        if (file != null && file.exists()) {
                            try {
                                // The forward handler receives the forward text view and a file
                                // URI; any exception it throws is printed and swallowed.
                                RongMomentKit.getInstance().getOnMomentClick().onForwardClick(tvForward, Uri.fromFile(file));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            SystemUtils.showMomentToast(context.getApplicationContext(), context.getResources().getString(R.string.rc_moment_view_pager_save_media_failure));
                        }
                    }
                });
            }
        });

        tvQRCode.setOnClickListener(view -> {
            dialog.dismiss();
            getMediaFile(imgUri, file -> {
                if (file != null && file.exists()) {
                    // A downsampled bitmap keeps the pixel array in readQrCodeImage small; a null
                    // decode ends the action silently.
                    Bitmap bitmap = getDecodeAbleBitmap(file.getPath());
                    if(bitmap == null) {
                        return;
                    }
                    try {
                        String result = readQrCodeImage(bitmap);
                        if(!TextUtils.isEmpty(result)) {
                            if (isQRGroupAction(result)) {
                                final String groupId = getGroupIdByEncodeString(result);
                                GroupTask.getInstance()
                                        .getGroupMemberFromServer(groupId, CacheTask.getInstance().getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                                            @Override
                                            public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
                                                // Only a MEMBER status opens the chat. The group
                                                // name comes from the local database when it is
                                                // non-empty, otherwise from the server, and a failed
                                                // server fetch is ignored.
                                                if (groupSingleMemberInfo != null &&
                                                        groupSingleMemberInfo.getStatus() == GroupSingleMemberInfo.GroupMemberStatus.MEMBER) {
                                                    if (GroupTask.getInstance().getGroupInfoFromDb(groupId) != null
                                                            && !TextUtils.isEmpty(GroupTask.getInstance().getGroupInfoFromDb(groupId).getName())) {
                                                        IMTask.IMKitApi.startGroupChat(context, groupId, GroupTask.getInstance().getGroupInfoFromDb(groupId).getName());
                                                    } else {
                                                        GroupTask.getInstance().getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                                                            @Override
                                                            public void onSuccess(GroupInfo groupInfo) {
                                                                IMTask.IMKitApi.startGroupChat(context, groupId, groupInfo.getName());
                                                            }
                                                            @Override
                                                            public void onFail(RceErrorCode rceErrorCode) {
                                                            }
                                                        });
                                                    }
                                                }
                                                ((Activity) context).finish();
                                            }

                                            @Override
                                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                                super.onFailOnUiThread(errorCode);
                                                // Not-found membership starts a join activity by
                                                // explicit class name with the full QR text; group
                                                // not found shows a toast; any other error code only
                                                // finishes.
                                                if (RceErrorCode.GROUP_MEMBER_NOT_FOUND == errorCode) {
                                                    Intent intent = new Intent();
                                                    intent.setClassName("cn.edu.evlario.nbc", "cn.edu.evlario.nbc.ui.group.JoinGroupStatusActivity");
                                                    intent.putExtra("INTENT_JOIN_RESULT", result);
                                                    context.startActivity(intent);
                                                } else if (RceErrorCode.GROUP_NOT_FOUND == errorCode) {
                                                    SystemUtils.showMomentToast(context, "该群不存在");
                                                }
                                                ((Activity) context).finish();
                                            }
                                        });
                            } else if (isWebUrl(result)) {
                                // An http or https text starts an activity by explicit class name
                                // with the text in the URL extra; any other text does nothing.
                                Intent intent = new Intent();
                                intent.setClassName("cn.edu.evlario.nbc", "cn.edu.evlario.nbc.ui.oa.RceWebViewActivity");
                                intent.putExtra("URL", result);
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SystemUtils.showMomentToast(context.getApplicationContext(), "识别二维码失败");
                    }
                } else {
                    SystemUtils.showMomentToast(context.getApplicationContext(), "识别二维码失败");
                }
            });
        });

    }

    /**
     * The callback runs synchronously for a cached or local image, and on the UI thread after a
     * download. A null file means no source worked, and each caller treats that as failure.
     */
    private void getMediaFile(String imgUri, final OnDownloadListener onDownloadListener) {
        RLog.d(TAG, "origin image-path: " + imgUri);
        File diskFile = ImageLoader.getInstance().getDiskCache().get(imgUri);
        if (diskFile != null && diskFile.exists()) {
            RLog.d(TAG, "ImageLoader cache-path: " + diskFile.getAbsolutePath());
            // The media scan is given the original URI string, not the cache file's path.
            MediaScannerConnection.scanFile(context, new String[]{imgUri}, null, null);
            // Every dialog action goes through here, so forward and QR also copy the cached image
            // to public storage.
            KitStorageUtils.saveMediaToPublicDir(context, diskFile, "image");
            onDownloadListener.downloadMediaCallback(diskFile);
        } else {
            final String imageName = MediaUtils.getImageName(imgUri);
            if (MediaUtils.isLegalRemoteUrl(imgUri)) {
                // The download is saved under imageName in the cache directory; on success that
                // path is rebuilt here, and the Boolean result is ignored.
                RongMomentClient.getInstance().downLoadFile(imgUri, imageName, null, new MomentUICallback<Boolean>() {
                    @Override
                    public void onSuccessOnUiThread(Boolean aBoolean) {
                        File downloadedFile = new File(MediaUtils.getCachePath() + File.separator + imageName);
                        RLog.d(TAG, "Download cache-path: " + downloadedFile.getAbsolutePath());
                        KitStorageUtils.saveMediaToPublicDir(context, downloadedFile, "image");
                        onDownloadListener.downloadMediaCallback(downloadedFile);
                    }

                    @Override
                    public void onFailOnUiThread(MomentErrorCode errorCode) {
                        onDownloadListener.downloadMediaCallback(null);
                    }
                }, null);
            } else if (MediaUtils.isLegalLocalUrl(imgUri)) {
                // Local content URIs are resolved to a file path without copying to public
                // storage.
                onDownloadListener.downloadMediaCallback(new File(MediaUtils.getFilePathFromContentUri(Uri.parse(imgUri), context.getApplicationContext().getContentResolver())));
            } else {
                onDownloadListener.downloadMediaCallback(null);
            }
        }
    }

    /**
     * Decodes twice: first bounds only, then with a sample size of height/400 rounded down,
     * floored at 1. For example, a 1200 px tall image gives 3, and 300 px gives 0, so 1. Any
     * exception yields null.
     */
    private static Bitmap getDecodeAbleBitmap(String picturePath) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, opts);
            int sampleSize = opts.outHeight / 400;
            opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(picturePath, opts);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static String readQrCodeImage(Bitmap bMap) throws Exception {
        int width = bMap.getWidth();
        int height = bMap.getHeight();
        // The bitmap is copied into one ARGB int per pixel, width*height entries, which is the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[bMap.getWidth() * bMap.getHeight()];
        bMap.getPixels(pixels, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        QRCodeReader reader = new QRCodeReader();
        // decode throws when no QR code is found, and the caller catches that.
        Result resultObject = reader.decode(binaryBitmap, hints);
        return resultObject.getText();
    }

    public static boolean isQRGroupAction(String result) {
        boolean isRequestJoinGroup = false;
        if (result.contains("key=")) {
            String decodeKey = getDecodeGroupQR(result.split("key=")[1]);
            isRequestJoinGroup = decodeKey.contains("rce://group");
        }
        return isRequestJoinGroup;
    }

    public static String getGroupIdByEncodeString(String result) {
        String groupId = null;
        if (result.contains("key=")) {
            String decodeKey = getDecodeGroupQR(result.split("key=")[1]);
            groupId = decodeKey.split("&")[1];
        }
        return groupId;
    }

    /**
     * URLDecoder also turns '+' into a space; the catch makes the method return null.
     */
    public static String getDecodeGroupQR(String result) {
        String decodeResult;
        try {
            decodeResult = URLDecoder.decode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decodeResult = null;
        }
        return decodeResult;
    }

    /**
     * Filled in bindView; the root view's tag holds the page position used for reloads.
     */
    public static class ViewHolder {
        ImageView refreshButton;
        TextView description;
        CircleProgressView progressBar;
        SubsamplingScaleImageView subsamplingScaleImageView;
        View itemView;
        View viewMask;
    }

    public interface OnClickListener {
        void onClick(String imgUri);
    }

    /**
     * Receives null when the image could not be obtained as a file.
     */
    public interface OnDownloadListener {
        void downloadMediaCallback(File file);
    }
}
