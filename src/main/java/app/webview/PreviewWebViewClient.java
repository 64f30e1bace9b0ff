/*
 * Tracks the preview page's URL and title for PreviewActivity and decides which main-frame links
 * stay in the preview. onPageStarted injects the same bridging script as the main client,
 * onPageFinished fills titleView, which PreviewClickListener later reads as the print job name,
 * and shouldOverrideUrlLoading hands every other link to UrlUtils.openUrl.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lannezo.app.PreviewActivity;

import config.AppFlags;

// Keeps allowed app pages inside the preview; other links are handed to UrlUtils.openUrl.
public final class PreviewWebViewClient extends WebViewClient {
    public final PreviewActivity preview;
    public final TextView titleView;

    public PreviewWebViewClient(PreviewActivity preview, TextView titleView) {
        this.preview = preview;
        this.titleView = titleView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        preview.currentUrl = url;
        // Same guard as the main client: app URLs only and not when the flag is set; the script's
        // __b12 marker stops a second run in one document.
        if (!AppFlags.scriptInjectionDisabled && UrlUtils.isAppUrl(url)) view.evaluateJavascript(
                "(function(){if(window.__b12)return;window.__b12=1;var A=window.B12App;if(!A)return;function abs(u){try{return new URL(u,location.href).href}catch(e){return String(u||'')}}function pw(w){try{var d=w.document;A.print('<!DOCTYPE html>'+d.documentElement.outerHTML,d.title||document.title||'Sample POS',d.baseURI||location.href)}catch(e){A.print('','','')}}window.print=function(){pw(window)};try{var D=Object.getOwnPropertyDescriptor(HTMLIFrameElement.prototype,'contentWindow');Object.defineProperty(HTMLIFrameElement.prototype,'contentWindow',{configurable:true,enumerable:D.enumerable,get:function(){var w=D.get.call(this);try{if(w&&!w.__b12p){w.__b12p=1;w.print=function(){pw(w)}}}catch(e){}return w}})}catch(e){}window.open=function(u){if(u)A.open(abs(u));return null};try{navigator.share=function(d){d=d||{};A.share(String(d.text||''),String(d.title||''),d.url?abs(d.url):'');return Promise.resolve()};navigator.canShare=function(){return true}}catch(e){}try{var cb=navigator.clipboard;if(!cb){cb={};Object.defineProperty(navigator,'clipboard',{value:cb,configurable:true})}cb.writeText=function(t){A.copy(String(t));return Promise.resolve()}}catch(e){}try{var sw=navigator.serviceWorker;if(sw){sw.register=function(){return Promise.reject(new Error('Not used in the app'))};if(sw.getRegistrations)sw.getRegistrations().then(function(r){r.forEach(function(x){x.unregister()})}).catch(function(){})}}catch(e){}})();",
                null);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        preview.currentUrl = url;
        String pageTitle = view.getTitle();
        titleView.setText(pageTitle == null || pageTitle.startsWith("http") ? "" : pageTitle);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Subresource and iframe loads are never intercepted.
        if (!request.isForMainFrame()) return false;
        Uri uri = request.getUrl();
        // Allowed app pages that are not invoice PDFs load in place.
        if (UrlUtils.isAppUri(uri) && UrlUtils.isAllowedPath(uri.getPath()) && !UrlUtils.isPdfInvoicePath(uri)) return false;
        // Returning true after openUrl keeps the preview where it is, including for invoice PDFs
        // on app pages.
        UrlUtils.openUrl(preview, uri.toString());
        return true;
    }
}
