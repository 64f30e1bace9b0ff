/*
 * Checks the main activity's start-up, offline and error panel, page lifecycle hooks, link
 * routing, back handling and notification taps. Most tests start an activity, take its
 * WebViewClient through client(...) and call the callbacks by hand with built requests, then
 * inspect the WebView's URL, the panel views, preferences and system services through Robolectric
 * shadows. Timing rules are checked by advancing the clock with idle right up to a threshold and
 * then one millisecond past it.
 */
package com.lannezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startLoadsTheSavedStartPath() {
        // A saved start path replaces the default start page's path on the same host.
        prefs().edit().putString("start_path", "/delivery").apply();
        assertEquals("https://shop.example/delivery", startMain().webView.getUrl());
    }

    @Test
    public void startHoldsSplashGoesEdgeToEdgeAndLoadsStartOrAllowedOpenUrl() {
        MainActivity activity = startMain();
        assertEquals(START, activity.webView.getUrl());
        ViewTreeObserver observer = activity.findViewById(android.R.id.content).getViewTreeObserver();
        // dispatchOnPreDraw returns true while a listener cancels the draw, which keeps the splash
        // up; after 4000 ms of idle time the draw is no longer held.
        assertTrue("splash held", observer.dispatchOnPreDraw());
        idle(4000);
        assertFalse("splash released", observer.dispatchOnPreDraw());

        // The window draws behind the system bars, so the root view has to take the bar insets as
        // padding, 24 at the top and 48 at the bottom here.
        assertFalse(activity.getWindow().decorFitsSystemWindows());
        View root = activity.findViewById(R.id.root);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());

        // An allowed open URL is loaded exactly as given, while one on a foreign host falls back
        // to the start page.
        assertEquals("https://shop.example/delivery?task=5",
                main("https://shop.example/delivery?task=5").get().webView.getUrl());
        assertEquals(START, main("https://evil.example/x").get().webView.getUrl());
    }

    @Test
    public void offlineStartShowsPanelAndRetriesWhenNetworkComesBack() {
        // Starting offline shows the panel with the offline texts and stores the start page in
        // pendingUrl instead of loading it.
        network(false);
        MainActivity activity = startMain();
        assertEquals(View.VISIBLE, activity.offlineView.getVisibility());
        assertEquals(activity.getString(R.string.offline_title), activity.offlineTitleView.getText().toString());
        assertEquals(activity.getString(R.string.offline_body), activity.offlineBodyView.getText().toString());
        assertEquals(START, activity.pendingUrl);
        assertNull(activity.webView.getUrl());

        network(true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Each registered callback is called by hand, because the shadow does not report the
        // network coming back by itself.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        // The reload waits 800 ms: at 799 nothing has loaded, and one more millisecond hides the
        // panel and loads pendingUrl.
        idle(799);
        assertNull(activity.webView.getUrl());
        idle(1);
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        assertEquals(START, activity.webView.getUrl());
    }

    @Test
    public void loadErrorShowsErrorTextsAndRetryReloadsIt() {
        MainActivity activity = startMain();
        // A main-frame load error while online shows the error texts rather than the offline ones.
        client(activity.webView).onReceivedError(activity.webView, request("https://shop.example/delivery", true), null);
        assertEquals(View.VISIBLE, activity.offlineView.getVisibility());
        assertEquals(activity.getString(R.string.error_title), activity.offlineTitleView.getText().toString());
        assertEquals(activity.getString(R.string.error_body), activity.offlineBodyView.getText().toString());

        // Retry reloads the URL that failed, not the start page.
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        assertEquals("https://shop.example/delivery", activity.webView.getUrl());
    }

    @Test
    public void stalledLoadShowsOfflinePanelAfter30Seconds() {
        MainActivity activity = startMain();
        client(activity.webView).onPageStarted(activity.webView, START, null);
        // The stall timer runs 30,000 ms from onPageStarted: at 29,999 the panel is still hidden,
        // at 30,000 it shows, with the stalled URL kept for retry.
        idle(29_999);
        assertEquals(View.GONE, activity.offlineView.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, activity.offlineView.getVisibility());
        assertEquals(START, activity.pendingUrl);
    }

    @Test
    public void pageLifecycleInjectsOnAppPagesAndSavesDeliveryAsStart() {
        MainActivity activity = startMain();
        WebView web = activity.webView;
        WebViewClient client = client(web);
        // A marker script is evaluated first, so an unchanged last script shows that a foreign
        // page start injected nothing.
        web.evaluateJavascript("marker", null);
        client.onPageStarted(web, "https://other.example/", null);
        assertEquals("marker", shadowOf(web).getLastEvaluatedJavascript());
        client.onPageStarted(web, START, null);
        // A page start on the app's site injects the script that defines window.B12App and shows
        // the progress bar.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.B12App"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        client.onPageFinished(web, "https://shop.example/login");
        // Finishing the login page injects a script that touches the remember input, and hides the
        // progress bar.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("input[name=remember]"));
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Finishing a delivery page saves "/delivery" as the start path, marks the user as a
        // delivery user, schedules the periodic persisted job 1201 and asks once for the
        // notification permission.
        client.onPageFinished(web, "https://shop.example/delivery");
        assertEquals("/delivery", prefs().getString("start_path", null));
        assertTrue(prefs().getBoolean("delivery_user", false));
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1201);
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(prefs().getBoolean("asked_notif", false));
    }

    @Test
    public void forbiddenPosSwitchesToDeliveryOnceAndErrorPagesAreNotSaved() {
        MainActivity activity = startMain();
        WebView web = activity.webView;
        WebViewClient client = client(web);
        WebResourceResponse forbidden = new WebResourceResponse("text/html", "utf-8", 403, "Forbidden", null, null);
        // A 403 on the main-frame start page followed by its finish switches the WebView to
        // /delivery and saves that path.
        client.onReceivedHttpError(web, request(START, true), forbidden);
        client.onPageFinished(web, START);
        idle(0);
        assertEquals("https://shop.example/delivery", web.getUrl());
        assertEquals("/delivery", prefs().getString("start_path", null));

        web.loadUrl(START);
        client.onPageStarted(web, START, null);
        // A second 403 on the start page no longer switches, so the redirect happens once and the
        // error page is never saved.
        client.onReceivedHttpError(web, request(START, true), forbidden);
        idle(0);
        assertEquals(START, web.getUrl());
    }

    @Test
    public void rendererCrashRecreatesTheActivity() {
        MainActivity activity = startMain();
        // Returning true marks the renderer crash as handled; the activity then recreates itself,
        // so the old instance ends up destroyed.
        assertTrue(client(activity.webView).onRenderProcessGone(activity.webView, null));
        idle(0);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void linksRouteToOtherAppsStartPageDownloadsOrStayInside() {
        MainActivity activity = startMain();
        WebView web = activity.webView;
        WebViewClient client = client(web);

        // Non-web schemes such as tel: go to another app instead of the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:555", true)));
        assertEquals("tel:555", nextStarted().getDataString());
        // An intent: link is started with the BROWSABLE category and without its explicit
        // component.
        assertTrue(client.shouldOverrideUrlLoading(web,
                request("intent://scan#Intent;scheme=zxing;component=x.y/.Z;end", true)));
        Intent intent = nextStarted();
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());

        web.loadUrl("https://shop.example/delivery");
        // The home link is caught and replaced by a load of the start page.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://shop.example/home", true)));
        idle(0);
        assertEquals(START, web.getUrl());

        // An invoice PDF path is handed to DownloadManager instead of being loaded.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://shop.example/mobile-pos/invoice/7/pdf", true)));
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

        // An allowed path stays in the WebView, and a request that is not a top-level navigation
        // to another host passes through; neither starts an activity.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://shop.example/delivery/5", true)));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://other.example/a.js", false)));
        assertNull(nextStarted());

        // A path on the app's site that is not on the allow list opens in the browser, together
        // with a toast.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://shop.example/admin", true)));
        assertEquals("https://shop.example/admin", nextStarted().getDataString());
        assertEquals("Opening the full website in your browser", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://other.example/", true)));
        assertEquals("https://other.example/", nextStarted().getDataString());
    }

    @Test
    public void backLetsThePageCloseDialogsThenGoesBackOrLeaves() {
        MainActivity activity = startMain();
        WebView web = activity.webView;
        // Back first asks the page by script; the JSON reply "closed" means the page handled it,
        // so the WebView does not go back and the task stays in front.
        activity.onBackPressed();
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"closed\"");
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        // An empty reply with history available goes back one page.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        // A null reply with no history moves the task to the back.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void notificationTapLoadsOnlyAllowedUrls() {
        ActivityController<MainActivity> controller = main(null);
        MainActivity activity = controller.get();
        // A notification intent with a foreign open_url is ignored, so the current start page
        // stays loaded.
        controller.newIntent(new Intent().putExtra("open_url", "https://evil.example/delivery"));
        assertEquals(START, activity.webView.getUrl());
        controller.newIntent(new Intent().putExtra("open_url", "https://shop.example/delivery?task=9"));
        assertEquals("https://shop.example/delivery?task=9", activity.webView.getUrl());
    }
}
