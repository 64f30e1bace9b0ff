/*
 * Checks the preview activity, which shows one allowed page in its own WebView with a title, print
 * and close buttons, and its own link, download and clipboard rules. preview(url) starts the
 * activity with a "url" extra and runs the full setup lifecycle, so each test begins with that
 * page already loaded.
 */
package com.lannezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.webview.JsBridge;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreviewActivityTest extends AppTestBase {
    static final String PAGE = "https://shop.example/delivery/3";

    PreviewActivity preview(String url) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)
                .putExtra("url", url)).setup().get();
    }

    @Test
    public void previewShowsAnAllowedPageWithTitleCloseAndPrint() {
        // A disallowed URL makes the activity finish at once.
        assertTrue(preview("https://evil.example/delivery").isFinishing());

        PreviewActivity preview = preview(PAGE);
        WebView web = preview.webView;
        assertEquals(PAGE, web.getUrl());
        WebViewClient client = client(web);
        client.onPageStarted(web, PAGE, null);
        // onPageStarted records the page in currentUrl, which the bridge checks later.
        assertEquals(PAGE, preview.currentUrl);
        // The title comes from the WebView passed to onPageFinished, so an anonymous subclass
        // supplies "Order 3".
        client.onPageFinished(new WebView(preview) {
            @Override
            public String getTitle() {
                return "Order 3";
            }
        }, PAGE);
        assertEquals("Order 3", ((TextView) preview.findViewById(R.id.title)).getText().toString());

        preview.findViewById(R.id.print).performClick();
        // The print button is checked through BridgeTest's record of a print-screen request.
        assertTrue(BridgeTest.printScreenAsked());
        preview.findViewById(R.id.close).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewBackWalksHistoryThenCloses() {
        PreviewActivity preview = preview(PAGE);
        // Back walks the WebView's history while there is any, and finishes the activity only once
        // it is empty.
        shadowOf(preview.webView).setCanGoBack(true);
        preview.onBackPressed();
        assertEquals(1, shadowOf(preview.webView).getGoBackInvocations());
        assertFalse(preview.isFinishing());
        shadowOf(preview.webView).setCanGoBack(false);
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewRoutesLinksAndDownloadsAndChecksItsOwnUrl() {
        PreviewActivity preview = preview(PAGE);
        WebView web = preview.webView;
        // Another allowed page stays inside the preview, while a foreign link opens outside it.
        assertFalse(client(web).shouldOverrideUrlLoading(web, request("https://shop.example/delivery/4", true)));
        assertTrue(client(web).shouldOverrideUrlLoading(web, request("https://other.example/", true)));
        assertEquals("https://other.example/", nextStarted().getDataString());
        // The download listener passes an invoice PDF to DownloadManager as exactly one request.
        shadowOf(web).getDownloadListener().onDownloadStart(
                "https://shop.example/mobile-pos/invoice/8/pdf", "PosTest/1", null, "application/pdf", 1);
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

        // The bridge is registered under the name B12App.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("B12App");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Copying is gated on currentUrl: from a foreign page no clip is set, and from the allowed
        // page the text reaches the clipboard.
        preview.currentUrl = "https://other.example/";
        bridge.copy("secret");
        idle(0);
        assertFalse(clipboard.hasPrimaryClip());
        preview.currentUrl = PAGE;
        bridge.copy("Order 3");
        idle(0);
        assertEquals("Order 3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(nextStarted());
    }
}
