/*
 * Loads one page and refuses every later navigation by returning true from
 * shouldOverrideUrlLoading. The first onPageFinished, guarded by finished, posts a runnable to the
 * main looper 450 ms later, carrying listener, the view and the url given at construction rather
 * than the finished one.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ui.PageReadyCallback;

// Blocks all navigation; after the first page finishes, waits briefly and passes the view on.
public final class SinglePageWebViewClient extends WebViewClient {
    public final PageReadyCallback listener;
    public final String url;
    public boolean finished = false;

    public SinglePageWebViewClient(PageReadyCallback listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        // Later finishes are ignored, so the runnable is posted once per client.
        if (finished) return;
        finished = true;
        new Handler(Looper.getMainLooper()).postDelayed(new DeferredTask(listener, view, this.url, 2), 450);
    }
}
