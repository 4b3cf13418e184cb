/*
 * Reads a QR code out of an image file and picks apart group-join codes. Both decode paths first
 * load the file through decodeSampledBitmap, which doubles the sample size until the long side
 * fits MAX_DECODE_SIZE, then turn the Bitmap into a ZXing BinaryBitmap through toBinaryBitmap.
 * discernImage makes one plain QRCodeReader pass and reports through AnalyzeCallback, while
 * scanningImage adds TRY_HARDER and a second binarizer and returns the Result directly.
 * isQRGroupAction and getGroupIdByEncodeString share getDecodedKey, which URL-decodes everything
 * after the first "key=". Config writes static flags, so one setting applies to every caller.
 */
package cn.edu.evlario.nbc.qrcode.qrcodemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码识别工具：从图片文件中读出二维码内容，并解析群二维码。
 * 群二维码的内容形如 "...key=&lt;URL 编码的 rce://group&amp;群组id&gt;"。
 */
public class QRCodeManager {

    /**
     * Marker in the scanned text; only what follows its first occurrence is URL-decoded.
     */
    private static final String GROUP_KEY = "key=";
    private static final String GROUP_ACTION = "rce://group";
    /**
     * 读图时长边的最大像素，过大的图片先按比例缩小
     */
    private static final int MAX_DECODE_SIZE = 1024;

    /**
     * Static, so a Config instance changes them for the whole process; both start as true.
     */
    private static boolean vibrateMode = true;
    private static boolean voiceMode = true;

    /**
     * 识别结果回调
     */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /**
     * 扫码时的提示方式（震动、声音）
     */
    public static class Config {
        /**
         * Writes the outer static flag rather than a field of this Config, and returns this so
         * calls can chain.
         */
        public Config setVibrateMode(boolean vibrate) {
            vibrateMode = vibrate;
            return this;
        }

        public Config setVoiceMode(boolean voice) {
            voiceMode = voice;
            return this;
        }
    }

    /**
     * 快速识别：按原图像素用二维码解码器识别一次
     *
     * @param path     图片文件路径
     * @param callback 识别结果
     */
    public static void discernImage(String path, AnalyzeCallback callback) {
        // A missing path or an undecodable file gives null here and is reported as a failure
        // without any decode attempt.
        Bitmap bitmap = decodeSampledBitmap(path);
        if (bitmap == null) {
            if (callback != null) {
                callback.onAnalyzeFailed();
            }
            return;
        }
        String text = null;
        try {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            // A single HybridBinarizer pass; any ZXing exception (not found, checksum, format)
            // falls to the catch and leaves text null.
            Result result = new QRCodeReader().decode(toBinaryBitmap(bitmap, false), hints);
            text = result.getText();
        } catch (Exception e) {
            text = null;
        }
        // With no callback the decode still runs and its result is dropped.
        if (callback == null) {
            return;
        }
        // An empty decoded text counts as a failure, the same as an exception.
        if (TextUtils.isEmpty(text)) {
            callback.onAnalyzeFailed();
        } else {
            callback.onAnalyzeSuccess(bitmap, text);
        }
    }

    /**
     * 慢速识别：尽力模式下依次尝试两种二值化方式，失败返回 null。
     * 运算较重，应在工作线程调用。
     */
    public static Result scanningImage(String path) {
        Bitmap bitmap = decodeSampledBitmap(path);
        if (bitmap == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Limiting formats to QR_CODE keeps MultiFormatReader from running its other barcode
        // readers, and TRY_HARDER lets it spend more time on each image.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            // First pass with HybridBinarizer; NotFoundException moves on to the
            // GlobalHistogramBinarizer pass below.
            return reader.decodeWithState(toBinaryBitmap(bitmap, false));
        } catch (NotFoundException e) {
            // reset clears per-decode state of the sub-readers between passes; the hints set above
            // stay in use for the second decodeWithState.
            reader.reset();
        }
        try {
            return reader.decodeWithState(toBinaryBitmap(bitmap, true));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * 是否为群二维码（扫码加群）
     */
    public static boolean isQRGroupAction(String result) {
        String decodeKey = getDecodedKey(result);
        return decodeKey != null && decodeKey.contains(GROUP_ACTION);
    }

    /**
     * 取出群二维码中的群组 id，不是群二维码时返回 null
     */
    public static String getGroupIdByEncodeString(String result) {
        String decodeKey = getDecodedKey(result);
        if (decodeKey == null) {
            return null;
        }
        String[] parts = decodeKey.split("&");
        return parts.length > 1 ? parts[1] : null;
    }

    private static String getDecodedKey(String result) {
        if (TextUtils.isEmpty(result) || !result.contains(GROUP_KEY)) {
            return null;
        }
        // split treats "key=" as a regex, which here matches literally; limit 2 keeps any later
        // "key=" inside the value. A bad "%" escape makes URLDecoder throw
        // IllegalArgumentException, which returns null.
        String[] parts = result.split(GROUP_KEY, 2);
        try {
            return URLDecoder.decode(parts[1], "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Bitmap decodeSampledBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        // Example: a 3000-pixel long side gives sample 2 (1500, still too big), then 4 (750). If
        // the bounds read failed, the sizes are not positive, the loop is skipped and the second
        // decode returns null.
        while (longSide / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static BinaryBitmap toBinaryBitmap(Bitmap bitmap, boolean globalHistogram) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds width*height ARGB ints read row by row with stride width; RGBLuminanceSource turns
        // them into luminance values.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer thresholds local blocks; GlobalHistogramBinarizer uses one threshold for
        // the whole image and serves as the fallback in scanningImage.
        return new BinaryBitmap(globalHistogram ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source));
    }
}
