/*
 * Receives an offscreen WebView once SinglePageWebViewClient has seen its page load.
 */
package ui;

import android.webkit.WebView;

public interface PageReadyCallback {
    void onPageReady(WebView view, String title);
}
