/*
 * Fetches a web page and reports a parsed Link through the caller's Callback. start() checks the
 * URL first and reports onMalformedUrl without sending any request. Otherwise it passes itself to
 * HttpClient as the OkHttp callback. onResponse parses the body with ParseUtils against the parsed
 * URL, while onFailure or a non-2xx reply reports onFailed.
 */
package cn.edu.evlario.nbc.share.linktask;

import android.content.Context;

import cn.edu.evlario.nbc.share.utils.ParseUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @Description 链接文本提取类
 */

public class LinkPreviewTask implements okhttp3.Callback {
    private String mUrl;
    private URL mParsedUrl;
    private Callback mCallback;

    /**
     *
     * @param context App Context (unused)
     */
    public LinkPreviewTask(Context context, String url, Callback callback) {
        this.mUrl = url;
        this.mCallback = callback;
    }

    /**
     * Start the task.
     */
    public void start() {
        try {
            // The parsed URL is kept because onResponse later hands it to ParseUtils together with
            // the page text.
            mParsedUrl = new URL(mUrl);
            HttpClient.getInstance().get(mUrl, this);
        } catch (MalformedURLException e) {
            mCallback.onMalformedUrl();
        }
    }

    /**
     * 请求失败时系统自动调用
     */
    @Override
    public void onFailure(Call call, IOException e) {
        mCallback.onFailed();
    }

    /**
     * 请求成功时系统自动调用
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    // body.string() reads the whole body into memory; an IOException from reading
                    // it or from parsing is reported as onFailed.
                    mCallback.onSuccess(ParseUtils.getLinkData(mParsedUrl, body.string()));
                } catch (IOException e) {
                    mCallback.onFailed();
                }
            }
        } else {
            mCallback.onFailed();
        }
    }

}
