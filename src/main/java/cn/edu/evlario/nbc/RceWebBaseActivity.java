/*
 * Activity that shows a single web page inside a WebView. The address comes from the Const.URL
 * extra, or from the intent's data URI when that extra is empty. The WebViewClient keeps http and
 * https navigation in place and sends other schemes to the system. The WebChromeClient drives the
 * progress bar and, when no fixed title was passed, the action bar title. Back presses walk the
 * page history first, and onDestroy stops and destroys the WebView.
 */
package cn.edu.evlario.nbc;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.evlario.nbc.ui.BaseActivity;
import cn.edu.evlario.nbc.ui.utils.Const;

/**
 * 显示一个网页（如隐私政策）。地址取自 Const.URL，标题取 Const.TITLE，没有时用网页标题。
 * http/https 链接在本页打开，其他协议（tel:、mailto: 等）交给系统。返回键先在网页内后退。
 */
public class RceWebBaseActivity extends BaseActivity {

    /**
     * Protected so subclasses can use the same WebView.
     */
    protected WebView webView;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * Title passed by the caller. When it is set, page titles never replace it.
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

        String url = getIntent().getStringExtra(Const.URL);
        if (TextUtils.isEmpty(url) && getIntent().getData() != null) {
            url = getIntent().getData().toString();
        }
        fixedTitle = getIntent().getStringExtra(Const.TITLE);
        if (actionBar != null) {
            // With no fixed title, a loading placeholder shows until onReceivedTitle supplies the
            // page's own title.
            actionBar.setTitle(TextUtils.isEmpty(fixedTitle) ? getString(R.string.rce_web_loading) : fixedTitle);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // A link without a scheme gives a null scheme, which falls through to the
                // external-intent branch.
                String scheme = Uri.parse(link).getScheme();
                // Returning false lets the WebView load the link itself.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                try {
                    // For example a tel: link opens the dialer, and mailto: opens a mail app.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // 没有能打开的应用时忽略
                }
                // True tells the WebView not to load the link, even when no app could handle it.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the empty view over the page. Nothing here hides it again.
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and reappears when a new load reports a lower value.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty page titles are skipped, so the loading placeholder stays instead of a
                // blank title.
                if (actionBar != null && TextUtils.isEmpty(fixedTitle) && !TextUtils.isEmpty(title)) {
                    actionBar.setTitle(title);
                }
            }
        });

        // With no address from either source, nothing is loaded and only the empty view shows.
        if (TextUtils.isEmpty(url)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped before destroy so no pending load reaches the clients after
            // teardown.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
