/*
 * Drives the main WebView's page lifecycle and navigation on behalf of MainActivity, sharing state
 * with it through fields such as currentUrl, loadFailed, httpStatus and switchedToDelivery. A load
 * starts in onPageStarted, which resets that state and arms a 30-second retry that commit, finish
 * or a main-frame error cancel. onReceivedError and onReceivedHttpError record failures that
 * onPageFinished checks before hiding the offline view or saving the start page.
 * shouldOverrideUrlLoading sorts each main-frame navigation into staying inside, reloading the
 * start page, downloading, or opening outside.
 */
package app.webview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lannezo.app.MainActivity;
import com.lannezo.app.OrderCheckJob;

import compat.PlatformSupport;
import config.AppFlags;

// Controls what happens to page URLs inside the WebView.
// Return false to keep loading in the WebView, true if this code opened/handled the URL another way.
// It also decides whether app links can stay inside the WebView or must open outside.
public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.currentUrl = url;
        // Each new load clears the error state: loadFailed from a previous failure, and
        // httpStatus, which holds 200 until onReceivedHttpError overwrites it with a status code.
        activity.loadFailed = false;
        activity.httpStatus = 200;
        activity.progressBar.setProgress(5);  // show some progress right away
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.mainHandler.removeCallbacks(activity.loadTimeoutTask);
        // Removing first keeps at most one retry pending; it fires only if no commit, finish or
        // error cancels it within 30000 ms.
        activity.mainHandler.postDelayed(activity.loadTimeoutTask, 30000);
        // The script, injected only on app URLs and unless the flag disables it, marks the window
        // with __b12 so it runs once per document, then routes print, iframe print, window.open,
        // share and clipboard writes to window.B12App and refuses service worker registration; it
        // does nothing if B12App is absent.
        if (!AppFlags.scriptInjectionDisabled && UrlUtils.isAppUrl(url)) view.evaluateJavascript(
                "(function(){if(window.__b12)return;window.__b12=1;var A=window.B12App;if(!A)return;function abs(u){try{return new URL(u,location.href).href}catch(e){return String(u||'')}}function pw(w){try{var d=w.document;A.print('<!DOCTYPE html>'+d.documentElement.outerHTML,d.title||document.title||'Sample POS',d.baseURI||location.href)}catch(e){A.print('','','')}}window.print=function(){pw(window)};try{var D=Object.getOwnPropertyDescriptor(HTMLIFrameElement.prototype,'contentWindow');Object.defineProperty(HTMLIFrameElement.prototype,'contentWindow',{configurable:true,enumerable:D.enumerable,get:function(){var w=D.get.call(this);try{if(w&&!w.__b12p){w.__b12p=1;w.print=function(){pw(w)}}}catch(e){}return w}})}catch(e){}window.open=function(u){if(u)A.open(abs(u));return null};try{navigator.share=function(d){d=d||{};A.share(String(d.text||''),String(d.title||''),d.url?abs(d.url):'');return Promise.resolve()};navigator.canShare=function(){return true}}catch(e){}try{var cb=navigator.clipboard;if(!cb){cb={};Object.defineProperty(navigator,'clipboard',{value:cb,configurable:true})}cb.writeText=function(t){A.copy(String(t));return Promise.resolve()}}catch(e){}try{var sw=navigator.serviceWorker;if(sw){sw.register=function(){return Promise.reject(new Error('Not used in the app'))};if(sw.getRegistrations)sw.getRegistrations().then(function(r){r.forEach(function(x){x.unregister()})}).catch(function(){})}}catch(e){}})();",
                null);
    }

    // Hide the offline view once the page is visible, unless a load error was reported.
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        activity.mainHandler.removeCallbacks(activity.loadTimeoutTask);
        // loadFailed is set by onReceivedError, so after a failed load the offline view stays
        // visible even if an error page commits.
        if (!activity.loadFailed) {
            activity.contentShown = true;
            activity.offlineView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true reports the renderer crash as handled, which keeps WebView from ending
        // the app process; what follows is left to the posted MainTask.
        activity.mainHandler.post(new MainTask(activity, 2));
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.currentUrl = url;
        activity.mainHandler.removeCallbacks(activity.loadTimeoutTask);
        activity.progressBar.setVisibility(View.GONE);
        // When a page finishes loading, make sure cookies are saved to storage.
        CookieManager.getInstance().flush();
        // After a main-frame network error nothing below runs, so the offline view and stored
        // preferences stay as they were.
        if (activity.loadFailed) return;
        if (UrlUtils.isAppUrl(url)) {
            activity.contentShown = true;
            activity.offlineView.setVisibility(View.GONE);
            String path = Uri.parse(url).getPath();
            // Uri.getPath can be null for opaque URIs; with no path there is nothing to match.
            if (path == null) return;
            // If a page has a "remember me" checkbox, turn it on automatically before login.
            if (path.startsWith("/login")) {
                view.evaluateJavascript(
                    "(function(){var r=document.querySelector('input[name=remember]');if(r&&!r.checked){r.checked=true;try{r.dispatchEvent(new Event('change',{bubbles:true}))}catch(e){}}})()",
                    null);
            }
            // httpStatus stays below 400 unless onReceivedHttpError stored a status; a 404
            // response for /delivery, for example, sets it to 404 and skips saving that page as
            // the start page.
            if (activity.httpStatus >= 400) return;  // an HTTP error page was loaded, so skip the rest
            // Remember /mobile-pos or /delivery as the start page.
            if (path.equals("/mobile-pos") || path.equals("/mobile-pos/")) {
                activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).edit().putString("start_path", "/mobile-pos").apply();
            }
            if (path.equals("/delivery") || path.equals("/delivery/")) {
                activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).edit().putString("start_path", "/delivery").apply();
                // A delivery user opened the page; start the new-order check once.
                if (!activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).getBoolean("delivery_user", false)) {
                    activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).edit().putBoolean("delivery_user", true).apply();
                    OrderCheckJob.scheduleOrderCheck(activity);
                }
                // Android 13+ asks for the notification permission at most once.
                if (Build.VERSION.SDK_INT >= 33
                        && !activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).getBoolean("asked_notif", false)
                        && PlatformSupport.checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                    // The flag is stored before asking, so a denial or another finish of the same
                    // page never triggers a second request; both outcomes run a NoOpTask.
                    activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).edit().putBoolean("asked_notif", true).apply();
                    activity.requestPermissionOrRun(
                        Manifest.permission.POST_NOTIFICATIONS, new NoOpTask(), new NoOpTask());
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource and iframe failures are ignored; only a failed top-level page switches to
        // the offline view.
        if (!request.isForMainFrame()) return;
        // Set before showing the offline page so the commit and finish callbacks of this load
        // leave it in place.
        activity.loadFailed = true;
        activity.mainHandler.removeCallbacks(activity.loadTimeoutTask);
        activity.showOfflinePage(request.getUrl().toString(), true);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (!request.isForMainFrame()) return;
        // The status is kept in httpStatus, which onPageFinished compares with 400.
        activity.httpStatus = errorResponse.getStatusCode();
        String path = request.getUrl().getPath();
        // A 403 on /mobile-pos switches to the delivery page: the start path becomes /delivery and
        // ActivityAction mode 0 loads it; switchedToDelivery, never cleared here, limits this to once.
        if (activity.httpStatus == 403 && !activity.switchedToDelivery && path != null
                && (path.equals("/mobile-pos") || path.equals("/mobile-pos/"))) {
            activity.switchedToDelivery = true;
            activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).edit().putString("start_path", "/delivery").apply();
            activity.mainHandler.post(new ActivityAction(this, 0));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only decide about whole-page navigations. Images, JS files, API calls, and iframes should continue
        // through normal WebView loading.
        if (!request.isForMainFrame()) return false;
        Uri uri = request.getUrl();
        // A missing scheme becomes an empty string, so it fails the http/https test below and the
        // URI is sent outside.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();

        // Non-web links are handled outside the WebView.
        if (!scheme.equals("http") && !scheme.equals("https")) {
            UrlUtils.openExternalIntent(activity, uri);
            return true;
        }

        // Links to the same website: keep allowed POS pages inside the app; send non-allowed pages outside.
        if (UrlUtils.isAppUri(uri)) {
            String path = uri.getPath();
            // Home links are an empty path, "/", "/home" and anything under "/home/"; "/homepage"
            // is none of these and goes on to the allow list check.
            if (path == null || path.isEmpty() || path.equals("/") || path.equals("/home") || path.startsWith("/home/")) {
                // Send home links back to the start page.
                activity.mainHandler.post(new ActivityAction(this, 1));
                return true;
            }
            // Invoice PDFs are downloaded instead of opening inside the webview.
            if (UrlUtils.isPdfInvoicePath(uri)) {
                // Returning true keeps the WebView on the current page while the PDF is
                // downloaded.
                DownloadHelper.startDownload(activity, uri.toString(), null, null, "application/pdf");
                return true;
            }
            // An allowed path returns false so WebView loads it itself; otherwise the toast is
            // shown and the URI falls through to the external open below, which other http or
            // https hosts reach without a toast.
            if (UrlUtils.isAllowedPath(path)) return false;  // stay inside
            // A link outside the allow list: open it in the browser.
            Toast.makeText(activity, "Opening the full website in your browser", Toast.LENGTH_SHORT).show();
        }

        // Any link outside the allowed pages opens outside the app.
        UrlUtils.openExternalIntent(activity, uri);
        return true;
    }
}
