/*
 * Sends asynchronous GET and JSON POST calls to the school platform through one shared
 * OkHttpClient with a 15-second connect timeout and 30-second read and write timeouts. Each call
 * resolves its path against getHost, which reads the "ipAddress" setting every time, so a changed
 * setting takes effect on the next request. builder adds the cached login cookie when one is
 * present.
 */
package cn.edu.evlario.nbc.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import cn.edu.evlario.nbc.RceApp;
import cn.rongcloud.rce.lib.CacheTask;
import io.rong.callkit.util.SPUtils;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 访问学校平台接口（路径以 "/api/" 开头）的简单 HTTP 工具，回调在 OkHttp 的线程上。
 * 服务器地址取设置项 "ipAddress"（形如 "https://host/api/" 的完整接口地址，去掉末尾的 "/api/" 即为主机），
 * 没有设置时用默认主机。每个请求带上登录后的 Cookie。
 */
public class CustomHttp {

    /** 默认主机 */
    public static final String DEFAULT_HOST = "https://superapp.campus.example";

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private CustomHttp() {
    }

    /** 当前的服务器主机（不以 "/" 结尾）。 */
    public static String getHost(Context context) {
        String host = null;
        // A null context skips the setting and uses the default host.
        if (context != null) {
            Object value = SPUtils.get(context, "ipAddress", "");
            host = value == null ? null : value.toString().trim();
        }
        if (TextUtils.isEmpty(host)) {
            return DEFAULT_HOST;
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        if (host.endsWith("/api")) {
            host = host.substring(0, host.length() - "/api".length());
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        if (!host.contains("://")) {
            host = "http://" + host;
        }
        return host;
    }

    private static String url(String path) {
        String host = getHost(RceApp.getInstance());
        if (path == null) {
            return host;
        }
        // A null path gives the bare host; "a/b" and "/a/b" both map to host + "/a/b".
        return path.startsWith("/") ? host + path : host + "/" + path;
    }

    private static Request.Builder builder(String path) {
        Request.Builder builder = new Request.Builder().url(url(path));
        // Read for each request, so a cookie stored after login is sent from the next call on.
        String cookie = CacheTask.getInstance().getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        return builder;
    }

    /** GET 请求。 */
    public static void get(String path, Callback callback) {
        CLIENT.newCall(builder(path).get().build()).enqueue(callback);
    }

    /** POST 一个 JSON 字符串。 */
    public static void post(String path, String json, Callback callback) {
        postJson(path, json, callback);
    }

    /** POST 一个 JSON 字符串（Content-Type: application/json）。 */
    public static void postJson(String path, String json, Callback callback) {
        // A null body is sent as the empty JSON object "{}"; a malformed URL throws on the calling
        // thread instead of reaching the callback.
        RequestBody body = RequestBody.create(JSON, json == null ? "{}" : json);
        CLIENT.newCall(builder(path).post(body).build()).enqueue(callback);
    }
}
