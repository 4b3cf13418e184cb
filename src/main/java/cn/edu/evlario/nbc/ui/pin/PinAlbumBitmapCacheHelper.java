/*
 * Holds one process-wide LruCache of bitmaps keyed by string. Its size is an eighth of the heap
 * limit, measured in kilobytes.
 */
package cn.edu.evlario.nbc.ui.pin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 相册缩略图的内存缓存，进程内只有一个实例，由 init 创建。
 * 缓存上限为可用内存的八分之一。
 */
public class PinAlbumBitmapCacheHelper {

    private static PinAlbumBitmapCacheHelper instance;

    private final LruCache<String, Bitmap> cache;

    private PinAlbumBitmapCacheHelper() {
        // Example: a 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized void init(Context context) {
        if (instance == null && context != null) {
            instance = new PinAlbumBitmapCacheHelper();
        }
    }

    public static PinAlbumBitmapCacheHelper getInstance() {
        // Returns null until init has run with a non-null context.
        return instance;
    }
}
