/*
 * A lazily created, process-wide wrapper around one OkHttpClient for asynchronous GET requests,
 * with 10-second connect and read timeouts and redirects followed. getInstance uses double-checked
 * locking on the volatile field, so concurrent first calls build only one instance.
 */
package cn.edu.evlario.nbc.share.linktask;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * @Description 链接预览用的网络请求，所有请求共用一个 OkHttpClient
 */
public class HttpClient {
    private static final int TIMEOUT_SECONDS = 10;
    private static volatile HttpClient sInstance;

    private final OkHttpClient mClient;

    private HttpClient() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * 异步 GET，结果交给 callback（在 OkHttp 的工作线程上回调）
     */
    public void get(String url, okhttp3.Callback callback) {
        // Request.Builder.url throws IllegalArgumentException for a malformed URL, on the calling
        // thread rather than through the callback.
        Request request = new Request.Builder().url(url).get().build();
        mClient.newCall(request).enqueue(callback);
    }
}
