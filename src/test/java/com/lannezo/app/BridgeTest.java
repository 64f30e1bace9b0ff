/*
 * Tests the JavaScript bridge MainActivity registers as B12App, and the download listener it sets
 * on its WebView. While the page URL is on another host, copy and open must have no effect. Once
 * the URL is the start page, they copy to the clipboard and open a PreviewActivity, share starts a
 * chooser, and print loads the HTML into an offscreen WebView and asks for the print screen 450 ms
 * after that page finishes. The download test checks that a file on the shop host is queued with
 * the session cookie and user agent, and that a file on another host goes to another app. It also
 * checks what the toast says for each completion broadcast.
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
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.webview.DownloadHelper;
import app.webview.JsBridge;
import app.webview.PrintHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTestBase {
    MainActivity activity = startMain();
    /**
     * The bridge is found among the WebView's registered interfaces under the name WebViewSetup
     * gives it.
     */
    JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("B12App");

    /** The print screen was asked for; Robolectric has no print service to show it. */
    static boolean printScreenAsked() {
        // Both parts must hold: a PrintManager log entry shows the screen was asked for, and the
        // latest toast must not be the failure text.
        return !ShadowLog.getLogsForTag("PrintManager").isEmpty()
                && !"Could not open the print screen.".equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeCopiesOpensSharesAndPrintsForAppPagesOnly() {
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // A host other than shop.example, where copy and open must change nothing.
        activity.currentUrl = "https://other.example/";
        bridge.copy("secret");
        bridge.open("https://shop.example/delivery/3");
        // Runs any main-looper work these calls queued before checking that neither one took
        // effect.
        idle(0);
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(nextStarted());

        activity.currentUrl = START;
        bridge.copy("Total 5");
        idle(0);
        assertEquals("Total 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.open("https://shop.example/delivery/3");
        idle(0);
        Intent preview = nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("https://shop.example/delivery/3", preview.getStringExtra("url"));

        bridge.share("Total 5", "https://shop.example/r/5", "Receipt");
        idle(0);
        // share starts a chooser, and the SEND intent is carried inside it as EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Text, title and URL are joined by newlines in that order, and the URL alone becomes the
        // subject.
        assertEquals("Total 5\nReceipt\nhttps://shop.example/r/5", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://shop.example/r/5", send.getStringExtra(Intent.EXTRA_SUBJECT));

        bridge.print("<p>Total 5</p>", "Receipt", "https://shop.example/mobile-pos");
        idle(0);
        // The newest entry in printJobs is the offscreen WebView this print call made.
        WebView printView = (WebView) PrintHelper.printJobs.get(PrintHelper.printJobs.size() - 1);
        assertEquals("<p>Total 5</p>", shadowOf(printView).getLastLoadDataWithBaseURL().data);
        // The test calls onPageFinished itself, since Robolectric's WebView loads no page.
        client(printView).onPageFinished(printView, "https://shop.example/mobile-pos");
        // At 449 ms the print screen must not yet be asked for, and one more millisecond (450 in
        // all) brings it, so the delay is exactly 450 ms.
        idle(449);
        assertFalse(printScreenAsked());
        idle(1);
        assertTrue(printScreenAsked());
        assertEquals("1.0.0", bridge.version());
    }

    @Test
    public void downloadsOnTheAppHostAreQueuedAndOthersGoToAnotherApp() {
        // The cookie is set for the shop host so that the queued request can be checked for it.
        CookieManager.getInstance().setCookie("https://shop.example", "session=abc");
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(
                "https://shop.example/mobile-pos/invoice/7/pdf", "PosTest/1", null, "application/octet-stream", 10);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, DownloadHelper.activeDownloads.size());
        // The id DownloadManager gave the queued request, as kept in activeDownloads.
        long id = (Long) DownloadHelper.activeDownloads.iterator().next();
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "PosTest/1")));
        assertEquals("application/pdf", request.getMimeType());
        assertTrue(request.getTitle().toString().endsWith(".pdf"));

        shadowOf(activity.webView).getDownloadListener().onDownloadStart(
                "https://files.example/a.zip", "PosTest/1", null, "application/zip", 10);
        // A file on another host is not queued: its URL becomes the data of the started intent,
        // and the request count stays at 1.
        assertEquals("https://files.example/a.zip", nextStarted().getDataString());
        assertEquals(1, downloads.getRequestCount());

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // A completion for an id that is not tracked (id + 1) must leave the latest toast starting
        // with Downloading.
        app.sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Broadcasts reach the receiver through the main looper, so it must run before the toast
        // is read.
        idle(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Downloading"));
        // For the tracked id the toast must start with Download failed, and the id must leave
        // activeDownloads.
        app.sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
        assertTrue(DownloadHelper.activeDownloads.isEmpty());
    }
}
