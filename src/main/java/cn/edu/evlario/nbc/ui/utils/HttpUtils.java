/*
 * One shared OkHttpClient sends JSON requests to the host returned by CustomHttp, and every
 * request carries the cached cookie. GET and DELETE put a string map into the query string, while
 * POST and PUT turn a map into a JSON body with Gson. Every path ends in requestAsync, which
 * queues the call and picks how to parse the reply from the callback's declared type argument.
 * Code 10000 counts as success. onSuccess or onError is then posted to the main thread, so callers
 * may touch views inside them.
 */
package cn.edu.evlario.nbc.ui.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.edu.evlario.nbc.RceApp;
import cn.edu.evlario.nbc.ui.CustomHttp;
import cn.rongcloud.rce.BuildConfig;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.rong.common.RLog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();
    static final String baseUrl = "https://superapp.campus.example";
    private static HttpUtils mInstance;
    /**
     * This handler is bound to the main looper, which is how callbacks leave OkHttp's worker
     * thread.
     */
    private Handler mHandler;
    private Gson mGson;
    private OkHttpClient mClient;
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private HttpUtils() {
        initOkHttp();
        mHandler = new Handler(Looper.getMainLooper());
        mGson = new GsonBuilder()
                .create();
    }

    /**
     * 单例模式
     */
    public static synchronized HttpUtils getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance and
        // a single client.
        if (mInstance == null) {
            mInstance = new HttpUtils();
        }
        return mInstance;
    }

    /**
     * 初始化okhttp
     */
    private void initOkHttp() {
        // Each line from the logging interceptor goes to Log.e under this class's tag.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Log.e(TAG, "message==" + message));
        // Level BODY logs the headers and bodies of every call, including the Cookie header, so
        // only a debug build logs them.
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Read, connect and write timeouts are each 30 × 1000 ms = 30 seconds. A timeout reaches
        // the caller through onFailure as code -1.
        mClient = new OkHttpClient().newBuilder()
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    /**
     * get请求
     */
    public <T> void get(String url, DataCallBack<T> callBack) {
        get(url, null, callBack);
    }

    public <T> void get(String url, Map<String, String> params, DataCallBack<T> callBack) {
        // The path is appended directly to the host. For example, a host plus "/notice/list" must
        // form a valid http or https URL, because HttpUrl.parse returns null otherwise.
        HttpUrl httpUrl = HttpUrl.parse(CustomHttp.getHost(RceApp.getInstance()).concat(url));
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter encodes both key and value, so {"page":"1","size":"10"}
                // becomes ?page=1&size=10.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // When no cookie is cached, the header is sent with an empty value rather than being left
        // out.
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .header("Cookie", TextUtils.isEmpty(CacheTask.getInstance().getCookie()) ? "" : CacheTask.getInstance().getCookie())
                .build();
        requestAsync(request, callBack);
    }

    /**
     * post请求
     */
    public <T> void post(String url, DataCallBack<T> callBack) {
        // The (String) cast picks the String overload, because a bare null would match both the
        // Map and the String versions.
        post(url, (String) null, callBack);
    }

    public <T> void post(String url, Map<String, Object> params, DataCallBack<T> callBack) {
        String jsonParams = null;
        if (params != null) {
            // The map becomes the JSON request body. A null map leaves jsonParams null, which is
            // sent as "{}".
            jsonParams = mGson.toJson(params);
        }
        post(url, jsonParams, callBack);
    }

    public <T> void post(String url, String jsonParams, DataCallBack<T> callBack) {
        // Unlike GET, the URL string goes straight to the builder without HttpUrl, and no query
        // parameters are added.
        Request request = new Request.Builder().url(CustomHttp.getHost(RceApp.getInstance()).concat(url))
                .header("Cookie", TextUtils.isEmpty(CacheTask.getInstance().getCookie()) ? "" : CacheTask.getInstance().getCookie())
                .post(RequestBody.create(JSON, jsonParams == null ? "{}" : jsonParams))
                .build();
        requestAsync(request, callBack);
    }

    /**
     * put请求
     */
    public <T> void put(String url, DataCallBack<T> callBack) {
        // This cast picks the String overload for the same reason as in post.
        put(url, (String) null, callBack);
    }

    public <T> void put(String url, Map<String, Object> params, DataCallBack<T> callBack) {
        String jsonParams = null;
        if (params != null) {
            jsonParams = mGson.toJson(params);
        }
        put(url, jsonParams, callBack);
    }

    public <T> void put(String url, String jsonParams, DataCallBack<T> callBack) {
        Request request = new Request.Builder().url(CustomHttp.getHost(RceApp.getInstance()).concat(url))
                .header("Cookie", TextUtils.isEmpty(CacheTask.getInstance().getCookie()) ? "" : CacheTask.getInstance().getCookie())
                .put(RequestBody.create(JSON, jsonParams == null ? "{}" : jsonParams))
                .build();
        requestAsync(request, callBack);
    }

    /**
     * delete请求
     */
    public <T> void delete(String url, DataCallBack<T> callBack) {
        delete(url, null, callBack);
    }

    public <T> void delete(String url, Map<String, String> params, DataCallBack<T> callBack) {
        HttpUrl httpUrl = HttpUrl.parse(CustomHttp.getHost(RceApp.getInstance()).concat(url));
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .delete()
                .header("Cookie", TextUtils.isEmpty(CacheTask.getInstance().getCookie()) ? "" : CacheTask.getInstance().getCookie())
                .build();
        requestAsync(request, callBack);
    }

    /**
     * 异步请求
     */
    public <T> void requestAsync(Request request, DataCallBack<T> callBack) {
        // With a null callback the request is never sent at all, so there is no fire-and-forget
        // call.
        if (callBack == null) {
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any I/O failure, such as a timeout or no connection, is reported as code -1 with
                // a fixed message.
                handleError(callBack, -1, "网络异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on OkHttp's thread before the status is checked, so error
                // bodies can still be parsed.
                String result = response.body().string();
                if (!response.isSuccessful()) {
                    try {
                        // An empty error body parses to null, so getCode throws and the catch
                        // below reports -1.
                        GsonBaseInfo baseInfo = mGson.fromJson(result, GsonBaseInfo.class);
                        handleError(callBack, baseInfo.getCode(), baseInfo.getMsg());
                    } catch (Exception e) {
                        handleError(callBack, -1, "数据异常");
                    }
                    return;
                }
                // 取回调接口上声明的泛型参数类型
                Type type = ((ParameterizedType) callBack.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                try {
                    // There are three reply shapes. With GsonBaseInfo, the callback gets the whole
                    // envelope. With TokenBean, it gets that bean. Any other type is read as
                    // GsonResult of that type, and the callback gets only its result field.
                    if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                        GsonBaseInfo baseInfo = mGson.fromJson(result, GsonBaseInfo.class);
                        // 10000 is the success code. Any other code goes to onError with the
                        // server's message.
                        if (baseInfo.getCode() == 10000) {
                            handleSuccess(callBack, baseInfo);
                        } else {
                            handleError(callBack, baseInfo.getCode(), baseInfo.getMsg());
                        }
                    } else if (type instanceof Class && type.equals(TokenBean.class)) {
                        TokenBean baseInfo = mGson.fromJson(result, TokenBean.class);
                        if (baseInfo.getCode() == 10000) {
                            handleSuccess(callBack, baseInfo);
                        } else {
                            // A failed TokenBean reply reports the server code but a fixed message
                            // instead of text from the body.
                            handleError(callBack, baseInfo.getCode(), "数据异常");
                        }
                    } else {
                        // For example, a DataCallBack<QRCodeBean> makes Gson read the body as
                        // GsonResult<QRCodeBean> through ResultType.
                        GsonResult<?> gsonInfo = mGson.fromJson(result, new ResultType(type));
                        if (gsonInfo.getCode() == 10000) {
                            // The decoded result is logged only in debug builds.
                            if (BuildConfig.DEBUG) {
                                RLog.e(TAG, "baseInfo==" + mGson.toJson(gsonInfo.getResult()));
                            }
                            handleSuccess(callBack, gsonInfo.getResult());
                        } else {
                            handleError(callBack, gsonInfo.getCode(), gsonInfo.getMsg());
                            RLog.e(TAG, "The error code is " + gsonInfo.getCode());
                            RLog.e(TAG, "The error msg is " + gsonInfo.getMsg());
                        }
                    }
                } catch (JsonSyntaxException | NullPointerException e) {
                    // An empty body parses to null.
                    handleError(callBack, -1, "数据异常");
                }
            }
        });
    }

    /**
     * Both outcomes are posted through the main-thread handler, so callbacks never run on OkHttp's
     * thread.
     */
    private <T> void handleError(DataCallBack<T> callBack, int code, String msg) {
        mHandler.post(() -> callBack.onError(code, msg));
    }

    private <T> void handleSuccess(DataCallBack<T> callBack, Object o) {
        // The cast is unchecked. It holds because requestAsync chose the object's type from the
        // callback's own type argument.
        mHandler.post(() -> callBack.onSuccess((T) o));
    }

    /**
     * 回调
     */
    public interface DataCallBack<T> {
        /**
         * 成功返回数据
         *
         * @param result 结果
         */
        void onSuccess(T result);

        /**
         * 返回错误信息
         *
         * @param code  错误code
         * @param error 错误信息
         */
        void onError(int code, String error);
    }

    /**
     * 参数化类型
     **/
    private static class ResultType implements ParameterizedType {
        /**
         * This type describes GsonResult<type> for Gson, built at run time from the callback's
         * argument; it has no owner type.
         */
        private final Type type;

        public ResultType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            // The raw type is always GsonResult, whatever argument is supplied.
            return GsonResult.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

}
