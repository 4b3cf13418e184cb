package cn.edu.evlario.nbc.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.edu.evlario.nbc.R;
import cn.rongcloud.rce.lib.RceErrorCode;

/**
 * 修改头像：拍照或从相册选图（请求码 3、4），裁剪（请求码 2），再把图片"上传"。
 * 上传在这里是存进应用的 files/portrait 目录，生成大图和缩略图两个文件，它们的 file:// 地址就是头像地址。
 */
public class UploadPortraitUtil {

    /** 裁剪完成 */
    public static final int REQUEST_CODE_CROP = 2;
    /** 拍照完成 */
    public static final int REQUEST_CODE_TAKE_PHOTO = 3;
    /** 从相册选图完成 */
    public static final int REQUEST_CODE_PICK_PHOTO = 4;

    /**
     * Longest side in px: 640 for the large image and for the crop output, 160 for the thumbnail.
     */
    private static final int LARGE_SIZE = 640;
    private static final int THUMB_SIZE = 160;

    /** 上传结果的回调，在主线程调用。 */
    public interface onUploadPortraitListener {
        void onUploadSuccess(String thumbUrl, String largeUrl);

        void onUploadFailed(RceErrorCode rceErrorCode);
    }

    private final Activity activity;
    private final PhotoUtils photoUtils;
    /**
     * Every listener call is posted here, so the listener always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private onUploadPortraitListener listener;
    /**
     * Set by takePicture and by crop before their launches, and cleared after a successful upload.
     */
    private Uri uploadFileUri;

    public UploadPortraitUtil(Activity activity) {
        this.activity = activity;
        this.photoUtils = new PhotoUtils();
    }

    public PhotoUtils getPhotoUtils() {
        return photoUtils;
    }

    public void setUploadPortraitListener(onUploadPortraitListener listener) {
        this.listener = listener;
    }

    /** 待上传（拍照输出或裁剪输出）的文件地址，页面重建时由调用方保存和恢复。 */
    public Uri getUploadFileUri() {
        return uploadFileUri;
    }

    public void setUploadFileUri(Uri uri) {
        this.uploadFileUri = uri;
    }

    /** 弹出"拍照 / 从相册选择"对话框。 */
    public void showPhotoDialog() {
        // The item order fixes the indexes the click handler checks: 0 is the camera, anything
        // else the album.
        String[] items = new String[]{
                activity.getString(R.string.rce_take_photo),
                activity.getString(R.string.rce_select_from_album)
        };
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            photoUtils.takePicture(activity);
                        } else {
                            photoUtils.selectPicture(activity);
                        }
                    }
                })
                .setNegativeButton(R.string.rce_cancel, null)
                .show();
    }

    private File portraitDir() {
        // Uses app-private storage. The mkdirs result is ignored, so a failure surfaces later as
        // an IOException when a file is written.
        File dir = new File(activity.getFilesDir(), "portrait");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 在后台线程把图片缩放保存为大图和缩略图，结果回到主线程。 */
    private void upload(final Uri source) {
        // targetId is read on the calling thread before the worker starts; an empty or null id
        // becomes the "me" prefix.
        final String targetId = TextUtils.isEmpty(photoUtils.targetId) ? "me" : photoUtils.targetId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = decode(source);
                    if (bitmap == null) {
                        postFailure(RceErrorCode.INVALID_PARAMETER);
                        return;
                    }
                    // One timestamp names both files so they pair up. Example: u1_1700.jpg and
                    // u1_1700_thumb.jpg.
                    long time = System.currentTimeMillis();
                    File large = new File(portraitDir(), targetId + "_" + time + ".jpg");
                    File thumb = new File(portraitDir(), targetId + "_" + time + "_thumb.jpg");
                    // Both sizes are scaled from the same decoded bitmap rather than one from the
                    // other.
                    save(scale(bitmap, LARGE_SIZE), large);
                    save(scale(bitmap, THUMB_SIZE), thumb);
                    final String largeUrl = Uri.fromFile(large).toString();
                    final String thumbUrl = Uri.fromFile(thumb).toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared only on success; failures leave it unchanged.
                            uploadFileUri = null;
                            if (listener != null) {
                                listener.onUploadSuccess(thumbUrl, largeUrl);
                            }
                        }
                    });
                } catch (IOException e) {
                    postFailure(RceErrorCode.MISC_FAILURE);
                } catch (RuntimeException e) {
                    postFailure(RceErrorCode.MISC_FAILURE);
                }
            }
        }).start();
    }

    /**
     * Posts even when called on the main thread, as from onActivityResult, so failure delivery is
     * always asynchronous.
     */
    private void postFailure(final RceErrorCode code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUploadFailed(code);
                }
            }
        });
    }

    /**
     * A null Uri or stream returns null, which upload reports as INVALID_PARAMETER; decodeStream
     * also returns null for data it cannot decode.
     */
    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Example: 1280x960 with maxSize 640 gives a ratio of 0.5 and 640x480; with 160 it gives
     * 160x120. A 300x200 image is returned as the same object. Math.max(1, ...) keeps extreme
     * shapes valid: 4000x2 at 160 would round the height to 0, so it becomes 1.
     */
    private static Bitmap scale(Bitmap src, int maxSize) {
        int w = src.getWidth();
        int h = src.getHeight();
        int max = Math.max(w, h);
        // max == 0 also prevents dividing by zero below.
        if (max <= maxSize || max == 0) {
            return src;
        }
        float ratio = (float) maxSize / max;
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90; the stream is closed in finally even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * 选图、拍照和裁剪。结果经页面的 onActivityResult 交回这里。
     */
    public class PhotoUtils {
        /**
         * Prefix for portrait file names; left null it becomes "me". PhotoUtils is an inner class,
         * so it shares the outer portraitDir, uploadFileUri and upload.
         */
        private String targetId;

        /** 头像所属的用户 id，用作文件名前缀。 */
        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        void takePicture(Activity activity) {
            File file = new File(portraitDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            // Stored before launching because the take-photo result reads the file from here, not
            // from the returned intent.
            uploadFileUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadFileUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            start(activity, intent, REQUEST_CODE_TAKE_PHOTO);
        }

        void selectPicture(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            start(activity, intent, REQUEST_CODE_PICK_PHOTO);
        }

        /**
         * When no app handles the intent, a toast is shown and nothing else; a Uri already stored
         * by takePicture stays set.
         */
        private void start(Activity activity, Intent intent, int requestCode) {
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.rce_unavailable_function, Toast.LENGTH_SHORT).show();
            }
        }

        /** 请求裁剪；没有裁剪程序时直接上传原图。 */
        private void crop(Activity activity, Uri source) {
            // Crop output goes to a new file, leaving the source image unchanged.
            File out = new File(portraitDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            Uri outUri = Uri.fromFile(out);
            // Extras ask for a 1:1 crop at 640x640. return-data false makes the result go to
            // EXTRA_OUTPUT instead of coming back in the intent.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(source, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", LARGE_SIZE);
            intent.putExtra("outputY", LARGE_SIZE);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // uploadFileUri is replaced only when a crop app will actually run; otherwise the
            // uncropped source, either the camera file or the picker's Uri, is uploaded directly.
            if (Utils.checkIntent(activity, intent)) {
                uploadFileUri = outUri;
                activity.startActivityForResult(intent, REQUEST_CODE_CROP);
            } else {
                upload(source);
            }
        }

        /**
         * 3：拍照完成，裁剪拍好的照片；4：选图完成，裁剪选中的图；2：裁剪完成，上传。
         * 取消（非 RESULT_OK）时什么都不做。
         */
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // A cancelled camera or crop does nothing, which leaves any stored uploadFileUri in
            // place.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHOTO:
                    // The camera's returned intent is ignored; the photo is the file stored before
                    // launch.
                    if (uploadFileUri != null) {
                        crop(activity, uploadFileUri);
                    }
                    break;
                case REQUEST_CODE_PICK_PHOTO:
                    if (data != null && data.getData() != null) {
                        crop(activity, data.getData());
                    }
                    break;
                case REQUEST_CODE_CROP:
                    Uri result = uploadFileUri;
                    // Falls back to the returned data Uri when the expected crop file is missing,
                    // for a crop app that wrote its output elsewhere and returned its own Uri.
                    if ((result == null || !new File(result.getPath()).exists()) && data != null && data.getData() != null) {
                        result = data.getData();
                    }
                    if (result != null) {
                        upload(result);
                    } else {
                        // Nothing to upload; the error still reaches the listener through the main
                        // handler.
                        postFailure(RceErrorCode.INVALID_PARAMETER);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
