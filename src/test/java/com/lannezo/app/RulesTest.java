/*
 * Unit checks for the URL rules in UrlUtils, download file naming, the gate on permission
 * requests, the choice of offline texts and RandomSource. Most cases call a static helper or an
 * activity method directly and assert on the returned value or on the state of a shadowed service.
 */
package com.lannezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.net.Uri;

import app.random.RandomSource;
import app.webview.DownloadHelper;
import app.webview.UrlUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RulesTest extends AppTestBase {

    @Test
    public void allowListAcceptsListedPathsAndTheirSubpathsOnly() {
        // A subpath of a listed path passes, while a name that merely starts with a listed path,
        // such as /loginx, fails, and so does null.
        assertTrue(UrlUtils.isAllowedPath("/login/reset"));
        assertTrue(UrlUtils.isAllowedPath("/mobile-pos"));
        assertFalse(UrlUtils.isAllowedPath("/loginx"));
        assertFalse(UrlUtils.isAllowedPath(null));
    }

    @Test
    public void appUrisAreHttpsOnTheSiteOrItsWwwHost() {
        // The host is compared without regard to case, and the www host counts as the site; plain
        // http and other subdomains do not.
        assertTrue(UrlUtils.isAppUri(Uri.parse("https://WWW.Shop.Example/x")));
        assertFalse(UrlUtils.isAppUri(Uri.parse("http://shop.example/x")));
        assertFalse(UrlUtils.isAppUri(Uri.parse("https://pos.shop.example/x")));
        // A trailing slash is accepted, but the invoice id must be numeric.
        assertTrue(UrlUtils.isPdfInvoicePath(Uri.parse("https://shop.example/mobile-pos/invoice/12/pdf/")));
        assertFalse(UrlUtils.isPdfInvoicePath(Uri.parse("https://shop.example/mobile-pos/invoice/x/pdf")));
    }

    @Test
    public void allowedUrlsAreAppUrlsOnTheAllowList() {
        // The query string does not affect the check; only an app URL whose path is on the list
        // passes.
        assertTrue(UrlUtils.isAllowedUrl("https://shop.example/delivery?task=5"));
        assertFalse(UrlUtils.isAllowedUrl("https://shop.example/admin"));
        assertFalse(UrlUtils.isAllowedUrl("https://evil.example/delivery"));
        assertFalse(UrlUtils.isAllowedUrl(null));
    }

    @Test
    public void pdfDownloadsAreNamedPdf() {
        MainActivity activity = startMain();
        // Because the type is application/pdf, the suggested name invoice.bin is stored as
        // invoice.pdf.
        DownloadHelper.startDownload(activity, "https://shop.example/files/9",
                "PosTest/1", "attachment; filename=\"invoice.bin\"", "application/pdf");
        // The id of the download just queued is taken from the helper's set of active downloads.
        long id = (Long) DownloadHelper.activeDownloads.iterator().next();
        assertEquals("invoice.pdf", shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id))
                .getTitle().toString());
    }

    @Test
    public void aSecondPermissionRequestInFlightIsDenied() {
        MainActivity activity = startMain();
        AtomicInteger denied = new AtomicInteger();
        // The first request is still waiting, so a second one for the same permission is denied at
        // once, leaving the count at 1.
        activity.requestPermissionOrRun("android.permission.CAMERA", () -> { }, denied::incrementAndGet);
        activity.requestPermissionOrRun("android.permission.CAMERA", () -> { }, denied::incrementAndGet);
        assertEquals(1, denied.get());
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // Once the permission is held, the granted action runs directly and brings the count back
        // to 0.
        activity.requestPermissionOrRun("android.permission.CAMERA", denied::decrementAndGet, () -> { });
        assertEquals(0, denied.get());
    }

    @Test
    public void loadErrorWhileOfflineShowsTheOfflineTexts() {
        MainActivity activity = startMain();
        network(false);
        // Although called for a load error, the offline title is chosen because the network is
        // down.
        activity.showOfflinePage(START, true);
        assertEquals(activity.getString(R.string.offline_title), activity.offlineTitleView.getText().toString());
    }

    @Test
    public void randomSourceHandsOutAWorkingRandom() {
        // Only the range of a single draw is checked, here 0 to 9.
        Random random = RandomSource.random.nextRandom();
        int value = random.nextInt(10);
        assertTrue(value >= 0 && value < 10);
    }
}
