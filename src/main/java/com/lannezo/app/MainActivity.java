/*
 * Hosts the web app in a WebView and swaps in an offline panel when there is no connection or a
 * page fails. onCreate sets up the splash screen, system bars, result launchers, WebView clients,
 * download handling and an optional network callback. It then loads the allowed open_url extra or
 * the start URL, unless restored state already holds a page. loadUrlOrOffline, retry and
 * showOfflinePage share pendingUrl and the offline views. requestPermissionOrRun parks its
 * callbacks in fields until the permission launcher's result handler runs, and onDestroy undoes
 * the registrations made in onCreate.
 */
package com.lannezo.app;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.webview.BackPressTask;
import app.webview.BrowserChromeClient;
import app.webview.ChromeCallbackHandler;
import app.webview.DownloadCompleteReceiver;
import app.webview.DownloadStartListener;
import app.webview.JsBridge;
import app.webview.MainTask;
import app.webview.MainWebViewClient;
import app.webview.NetworkAvailableCallback;
import app.webview.UrlUtils;
import app.webview.ViewClickListener;

import base.ActivityResultContract;
import base.ActivityResultLauncher;
import base.BaseActivity;

import compat.PlatformSupport;

import receivers.Api26ReceiverHelper;
import receivers.Api33ReceiverHelper;

import splash.Api31SplashScreen;
import splash.SplashScreen;

import webconfig.WebViewSetup;

import windowinsets.Api26BarsController;
import windowinsets.Api30BarsController;
import windowinsets.InsetsHelper;
import windowinsets.LegacyBarsController;
import windowinsets.PaddingInsetsListener;

/**
 * Main screen: a {@link WebView} showing the online app, with an offline
 * fallback page.
 */
public class MainActivity extends BaseActivity {

    public static final int DEFAULT_MODE;

    public WebView webView;
    public View offlineView;
    public ProgressBar progressBar;
    public TextView offlineTitleView;
    public TextView offlineBodyView;

    public volatile String currentUrl = "";

    // URL to retry from the offline page; null when nothing failed.
    public String pendingUrl;

    // File-chooser callback; answered (with a Uri[] or null) by deliverFileChooserResult.
    public ValueCallback<Uri[]> filePathCallback;
    public Uri captureUri;

    /**
     * Set to true once the page or the offline page shows; the splash waits for it.
     */
    public boolean contentShown = false;
    public boolean loadFailed = false;
    public int httpStatus = 200;
    public boolean switchedToDelivery = false;
    /**
     * Uptime in milliseconds at construction, a clock that does not advance during deep sleep.
     */
    public final long startedAtMillis = SystemClock.uptimeMillis();
    /**
     * Handler on the main looper; onDestroy removes every pending callback and message posted to
     * this instance.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainTask loadTimeoutTask = new MainTask(this, 0);

    public DownloadCompleteReceiver downloadReceiver;
    public NetworkAvailableCallback networkCallback;
    public Runnable onPermissionGranted;
    public Runnable onPermissionDenied;
    public ActivityResultLauncher filePickerLauncher;
    public ActivityResultLauncher cameraLauncher;
    public ActivityResultLauncher permissionLauncher;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int sdk = Build.VERSION.SDK_INT;
        // API 31 and up use Api31SplashScreen and older levels use the base SplashScreen. install()
        // runs before super.onCreate and setKeepOnScreenCondition(...) runs after it.
        SplashScreen splash = sdk >= 31 ? new Api31SplashScreen(this) : new SplashScreen(this);
        splash.install();
        super.onCreate(savedInstanceState);

        splash.setKeepOnScreenCondition(new ChromeCallbackHandler(this, 0));

        setContentView(R.layout.activity_main);

        PlatformSupport.enableEdgeToEdge(getWindow());
        Window window = getWindow();
        getWindow().getDecorView();
        PlatformSupport insets;
        // Controller tiers: API 30+, 26–29 and below 26. For example, API 28 gets
        // Api26BarsController.
        if (sdk >= 30) {
            insets = new Api30BarsController(window);
        } else if (sdk >= 26) {
            insets = new Api26BarsController(window);
        } else {
            insets = new LegacyBarsController(window);
        }
        insets.configureSystemBars();
        insets.configureBarsBehavior();
        View root = findViewById(R.id.root);
        PaddingInsetsListener insetsListener = new PaddingInsetsListener(2);
        InsetsHelper.setInsetsListener(root, insetsListener);

        webView = findViewById(R.id.web);
        offlineView = findViewById(R.id.offline);
        progressBar = findViewById(R.id.progress);
        offlineTitleView = findViewById(R.id.offline_title);
        offlineBodyView = findViewById(R.id.offline_body);
        // The retry button's ViewClickListener (mode 0) is bound to this activity.
        findViewById(R.id.retry).setOnClickListener(new ViewClickListener(this, 0));

        // Each launcher pairs a ChromeCallbackHandler mode with an ActivityResultContract. permissionLauncher
        // is the one requestPermissionOrRun launches.
        filePickerLauncher = registerForResult(new ChromeCallbackHandler(this, 2), new ActivityResultContract(3));
        cameraLauncher = registerForResult(new ChromeCallbackHandler(this, 3), new ActivityResultContract(4));
        permissionLauncher = registerForResult(new ChromeCallbackHandler(this, 4), new ActivityResultContract(2));

        // The JavaScript bridge reports back through ChromeCallbackHandler mode 1.
        WebViewSetup.attach(webView, new JsBridge(this, new ChromeCallbackHandler(this, 1)));

        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));

        webView.setDownloadListener(new DownloadStartListener(this, 0));
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registration path by API level: 33+, 26–32, or plain registerReceiver below 26.
        if (sdk >= 33) {
            Api33ReceiverHelper.register(this, receiver, filter, null, null, Context.RECEIVER_EXPORTED);
        } else if (sdk >= 26) {
            Api26ReceiverHelper.register(this, receiver, filter, null, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter, null, null);
        }
        // Kept so that onDestroy can unregister the same instance.
        downloadReceiver = receiver;

        ConnectivityManager cm = getSystemService(ConnectivityManager.class);

        if (cm != null) {
            // Registration is optional; on failure the app runs without the callback.
            networkCallback = new NetworkAvailableCallback(this);

            // Clearing the field on failure makes onDestroy skip unregistering a callback that was
            // never registered.
            try { cm.registerDefaultNetworkCallback(networkCallback); } catch (Exception ignored) { networkCallback = null; }
        }

        // Back presses go to the BackPressTask callback, tied to this activity's lifecycle.
        getBackDispatcher().addCallback(this, new BackPressTask(this));

        // If restoreState brings back a page, getUrl is non-null and no fresh load happens below.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        if (webView.getUrl() == null) {
            Intent intent = getIntent();
            String start = UrlUtils.getStartUrl(this);

            if (intent != null) {
                String opened = intent.getStringExtra("open_url");

                // A disallowed or missing open_url leaves the start URL in place.
                if (UrlUtils.isAllowedUrl(opened)) start = opened;
            }
            loadUrlOrOffline(start);
        }

        // Deferred update check, throttled by the last check time.

        // The default of 0 means a first run always passes the throttle, because now minus 0 far
        // exceeds 43,200,000 ms.
        long lastUpdateCheck = getSharedPreferences(UrlUtils.PREFS, MODE_PRIVATE).getLong("update_checked", 0);

        if (System.currentTimeMillis() - lastUpdateCheck >= 43_200_000L) { // ~12h throttle
            // The task is posted on a new Handler, not mainHandler, so onDestroy's
            // removeCallbacksAndMessages does not affect it.
            new Handler(Looper.getMainLooper()).postDelayed(new MainTask(this, 3), 6000);
        }
        if (getSharedPreferences(UrlUtils.PREFS, MODE_PRIVATE).getBoolean("delivery_user", false)) {
            // Safe to call on every start: scheduleOrderCheck returns early when job 1201 is
            // already pending.
            OrderCheckJob.scheduleOrderCheck(this);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent or a disallowed URL leaves the current page untouched.
        String opened = intent == null ? null : intent.getStringExtra("open_url");

        if (!UrlUtils.isAllowedUrl(opened)) opened = null;
        if (opened != null) loadUrlOrOffline(opened);
    }

    @Override
    public final void onPause() {
        // Persists WebView cookies to storage; OrderCheckJob reads them through CookieManager when
        // running in the background.
        CookieManager.getInstance().flush();
        webView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate passes this bundle back to restoreState.
        webView.saveState(outState);
    }

    @Override
    public final void onDestroy() {
        // Teardown order: drop queued handler work, then unregister the receiver and callback with
        // failures ignored, then stop and destroy the WebView before super.onDestroy.
        mainHandler.removeCallbacksAndMessages(null);
        if (downloadReceiver != null) {
            try { unregisterReceiver(downloadReceiver); } catch (Exception ignored) {}
        }
        if (networkCallback != null) {
            try { getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback); } catch (Exception ignored) {}
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Deliver {@code uris} (possibly null = canceled) to a pending file chooser, if any. */
    public final void deliverFileChooserResult(Uri[] uris) {
        // The callback is cleared after delivery, so it is answered at most once and later calls
        // do nothing.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
        }

        filePathCallback = null;
    }

    public final void loadUrlOrOffline(String url) {
        // pendingUrl is cleared here, and showOfflinePage sets it again if the load falls back to
        // the offline page.
        pendingUrl = null;

        if (!UrlUtils.isNetworkAvailable(this)) {
            showOfflinePage(url, false);
        } else {
            webView.loadUrl(url);
        }
    }

    public final void retry() {
        // Target priority: pendingUrl, then the WebView's current URL, then the start URL. For
        // example, after an offline start pendingUrl holds the start URL.
        String target = pendingUrl != null ? pendingUrl : (webView.getUrl() != null ? webView.getUrl() : UrlUtils.getStartUrl(this));

        // If the device is still offline, loadUrlOrOffline shows the panel again right away.
        offlineView.setVisibility(View.GONE);
        loadUrlOrOffline(target);
    }

    public final void showOfflinePage(String failedUrl, boolean error) {
        pendingUrl = failedUrl;
        contentShown = true;

        boolean online = UrlUtils.isNetworkAvailable(this);

        // The error texts appear only when online and error are both true. For example, error=true
        // while offline shows the offline texts.
        offlineTitleView.setText(online && error ? R.string.error_title : R.string.offline_title);
        offlineBodyView.setText(online && error ? R.string.error_body : R.string.offline_body);
        offlineView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /** Ask for a runtime permission (if needed) and run one of the callbacks once it's settled. */
    public final void requestPermissionOrRun(String permission, Runnable onGranted, Runnable onDenied) {
        int result = PlatformSupport.checkPermission(this, permission);

        // A permission already held runs onGranted synchronously with no launcher.
        if (result == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
            return;
        }

        // A request already in flight (onPermissionGranted non-null) makes a new request run
        // onDenied immediately rather than queue.
        if (onPermissionGranted != null) {
            onDenied.run();
            return;
        }

        onPermissionGranted = onGranted;
        onPermissionDenied = onDenied;
        // The stored callbacks are left for the permission launcher's result handler.
        permissionLauncher.launch(permission);
    }
}
