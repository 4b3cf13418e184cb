/*
 * In-app browser activity. onCreate resolves the address from several extras or the intent data,
 * sets the title and optional refresh button, and configures the WebView. It then either shows an
 * empty view when no address exists, or copies the session cookie and loads the page with the
 * Token header from tokenHeaders. The WebViewClient keeps http and https navigation inside the
 * WebView with the same header and hands other schemes to the system. The WebChromeClient drives
 * the progress bar and, unless a fixed title was given, the page title. Back from the action bar
 * or the hardware key walks the WebView history before closing.
 */
package cn.edu.evlario.nbc.ui.oa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.evlario.nbc.R;
import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;
import cn.rongcloud.rce.lib.CacheTask;

import io.rong.callkit.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内网页：打开工作台应用、待办通知、审批消息、公众号图文等页面。
 * 地址取自 Const.URL（也接受 "url"、"URL" 和 Intent 的 data）；若已取得应用 Token（SP "Token"），随请求头一同发送，
 * 当前登录会话的 Cookie 也写入 WebView。
 * Const.PUBLIC_SERVICE_NAME 给出标题，否则使用网页标题；Const.ABOUT 为 true 时不显示右上角刷新按钮。
 */
public class RceWebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * Title from Const.PUBLIC_SERVICE_NAME; when it is set, page titles never replace it.
     */
    private String fixedTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_web_view);
        webView = findViewById(R.id.rce_web_view);
        progressBar = findViewById(R.id.rce_web_progress);
        emptyView = findViewById(R.id.rce_web_empty);

        Intent intent = getIntent();
        // Sources are tried in the order Const.URL, "url", "URL", then the intent data; the first
        // non-empty one wins.
        String url = intent.getStringExtra(Const.URL);
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }
        if (TextUtils.isEmpty(url)) {
            // 朋友圈识别二维码时以 "URL" 传入
            url = intent.getStringExtra("URL");
        }
        if (TextUtils.isEmpty(url) && intent.getData() != null) {
            url = intent.getData().toString();
        }
        fixedTitle = intent.getStringExtra(Const.PUBLIC_SERVICE_NAME);
        boolean about = intent.getBooleanExtra(Const.ABOUT, false);
        if (actionBar != null) {
            actionBar.setTitle(TextUtils.isEmpty(fixedTitle) ? getString(R.string.rce_web_loading) : fixedTitle);
            // The refresh button is added only for non-about pages; onOptionClick handles its tap.
            if (!about) {
                actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_web_refresh));
            }
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // The scheme comparison ignores case. Such links are loaded here rather than left
                // to the WebView so that each navigation again carries the Token header. Returning
                // true stops the WebView from also loading them itself.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url, tokenHeaders());
                    return true;
                }
                // 其他协议（电话、邮件等）交给系统
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    // 没有能处理的应用时忽略
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hides the bar at 100 percent as well as in onPageFinished, so either callback
                // can clear it.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(fixedTitle) && actionBar != null && !TextUtils.isEmpty(title)) {
                    actionBar.setTitle(title);
                }
            }
        });

        // With no address, the page shows the empty view and returns before any cookie is written
        // or any load is made.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (actionBar != null && TextUtils.isEmpty(fixedTitle)) {
                actionBar.setTitle("");
            }
            return;
        }
        // Trimmed before use so the cookie is set for the same address that is loaded.
        url = url.trim();
        // 平台的登录会话以 Cookie 识别，同步到 WebView
        String cookie = CacheTask.getInstance().getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookie);
        }
        webView.loadUrl(url, tokenHeaders());
    }

    /**
     * 应用 Token 作为请求头，没有时为空表
     */
    private Map<String, String> tokenHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Read as an Object from SharedPreferences with an empty default; an empty value adds no
        // header.
        Object token = SPUtils.get(this, "Token", "");
        if (token != null && !TextUtils.isEmpty(token.toString())) {
            headers.put("Token", token.toString());
        }
        return headers;
    }

    @Override
    public void onOptionClick() {
        // Reloads only while the WebView is shown, so the empty state has nothing to reload.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.reload();
        }
    }

    @Override
    public void onBackClick() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Stops loading and destroys the WebView before the activity is torn down.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
