/*
 * Methods the page calls from JavaScript; each first checks that the current page URL is an https
 * URL on the app's host, then posts the work to the UI thread, since bridge calls arrive off the
 * UI thread. copy and open go to ClipboardTask, print and share to WebUiTask, each tagged with the
 * kind its run switch expects.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import base.AppActivity;

/** JavaScript interface exposed to the web page. */
public final class JsBridge {
    public final AppActivity activity;
    public final UrlSupplier urlSupplier;

    public JsBridge(AppActivity activity, UrlSupplier urlSupplier) {
        this.activity = activity;
        this.urlSupplier = urlSupplier;
    }

    @JavascriptInterface
    public void copy(String text) {
        if (!UrlUtils.isAppUrl(urlSupplier.getCurrentUrl())) return;
        activity.runOnUiThread(new ClipboardTask(this, text, 1));
    }

    @JavascriptInterface
    public void open(String url) {
        // A null URL is dropped here, so ClipboardTask kind 0 never receives one.
        if (!UrlUtils.isAppUrl(urlSupplier.getCurrentUrl()) || url == null) return;
        activity.runOnUiThread(new ClipboardTask(this, url, 0));
    }

    @JavascriptInterface
    public void print(String html, String title, String baseUrl) {
        if (!UrlUtils.isAppUrl(urlSupplier.getCurrentUrl())) return;
        // The argument order changes: WebUiTask takes target, text, title, url, so html becomes
        // text and baseUrl becomes url.
        activity.runOnUiThread(new WebUiTask(this, html, title, baseUrl, 0));
    }

    @JavascriptInterface
    public void share(String text, String url, String title) {
        if (!UrlUtils.isAppUrl(urlSupplier.getCurrentUrl())) return;
        activity.runOnUiThread(new WebUiTask(this, text, title, url, 1));
    }

    @JavascriptInterface
    public String version() {
        return "1.0.0";
    }
}
