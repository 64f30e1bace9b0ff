/*
 * Gives a WebView the settings the shop's pages need (JavaScript, DOM storage, cookies) and
 * registers the bridge under B12App, the name the injected script reads.
 */
package webconfig;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.webview.JsBridge;

public final class WebViewSetup {
    public static void attach(WebView webView, JsBridge bridge) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.addJavascriptInterface(bridge, "B12App");
    }
}
