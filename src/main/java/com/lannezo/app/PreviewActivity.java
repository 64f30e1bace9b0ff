/*
 * Loads one URL from the "url" extra in its own WebView and closes at once when that URL is
 * missing or not allowed. The title view is shared between the page client and the print button.
 */
package com.lannezo.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import app.webview.DownloadStartListener;
import app.webview.JsBridge;
import app.webview.PreviewClickListener;
import app.webview.PreviewWebViewClient;
import app.webview.UrlUtils;
import app.webview.ViewClickListener;

import base.BaseActivity;

import callbacks.PreviewCallback;

import compat.PlatformSupport;

import webconfig.WebViewSetup;

import windowinsets.Api26BarsController;
import windowinsets.Api30BarsController;
import windowinsets.InsetsHelper;
import windowinsets.LegacyBarsController;
import windowinsets.PaddingInsetsListener;

/** Window that previews a page, with close and print buttons. */
public class PreviewActivity extends BaseActivity {

    public static final int DEFAULT_MODE;

    public WebView webView;

    public volatile String currentUrl = "";

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        PlatformSupport.enableEdgeToEdge(getWindow());
        Window window = getWindow();
        getWindow().getDecorView();
        int apiLevel = Build.VERSION.SDK_INT;
        // Same API tiers as MainActivity, but only configureSystemBars is applied here.
        PlatformSupport insets = apiLevel >= 30 ? new Api30BarsController(window)
                : apiLevel >= 26 ? new Api26BarsController(window) : new LegacyBarsController(window);
        insets.configureSystemBars();
        View root = findViewById(R.id.root);
        PaddingInsetsListener insetsListener = new PaddingInsetsListener(3);
        InsetsHelper.setInsetsListener(root, insetsListener);

        String url = getIntent().getStringExtra("url");

        // The check runs before any WebView setup. The return is needed because finish() does not
        // stop onCreate, and it leaves webView null.
        if (!UrlUtils.isAllowedUrl(url)) {
            finish();
            return;
        }

        TextView titleView = findViewById(R.id.title);
        webView = findViewById(R.id.web);
        WebViewSetup.attach(webView, new JsBridge(this, new PreviewCallback(this)));
        webView.setDownloadListener(new DownloadStartListener(this, 1));

        // PreviewWebViewClient and the print listener receive the same titleView.
        webView.setWebViewClient(new PreviewWebViewClient(this, titleView));
        findViewById(R.id.close).setOnClickListener(new ViewClickListener(this, 1));

        findViewById(R.id.print).setOnClickListener(new PreviewClickListener(this, titleView));
        webView.loadUrl(url);
    }

    @Override
    public final void onDestroy() {
        // webView is null when onCreate finished early on a rejected URL, hence the guard.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back walks the WebView's history first and closes the activity only when no earlier page
        // remains.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
