/*
 * Base for the app's Robolectric tests. Before each test it gives the active network the internet
 * capability, empties the static download and print registries, and stores the current time under
 * update_checked. Its helpers start MainActivity, optionally with an open_url extra, and read back
 * the started intents, the latest AlertDialog and a WebView's client. Time moves only when a test
 * asks: idle runs main-looper work up to a set delay, and await sleeps in real time so background
 * threads can post their results.
 */
package com.lannezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.DownloadHelper;
import app.webview.PrintHelper;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Starts the app's screens as Android would, with the device online and no update check due. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String START = "https://shop.example/mobile-pos";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        network(true);
        // These registries are static, so they are emptied here; otherwise entries from an earlier
        // test would still be counted.
        DownloadHelper.activeDownloads.clear();
        PrintHelper.printJobs.clear();
        // apply() updates the in-memory preferences at once, so the next read sees this time in
        // milliseconds even before the disk write ends.
        prefs().edit().putLong("update_checked", System.currentTimeMillis()).apply();
    }

    void network(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // When on is false the capabilities stay empty, so the active network reports no internet.
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("b12", 0);
    }

    ActivityController<MainActivity> main(String openUrl) {
        Intent intent = new Intent(app, MainActivity.class);
        if (openUrl != null) intent.putExtra("open_url", openUrl);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the controller holds a shown activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    MainActivity startMain() {
        return main(null).get();
    }

    static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task due by then;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    Intent nextStarted() {
        // Each call takes the oldest started intent off the queue; it returns null once none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets background threads work until the condition holds, or fails after 15 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 150 rounds of 100 ms of real sleep; each round also runs the main-looper tasks
        // that background threads posted meanwhile.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        // The condition is checked again after the loop, so it still passes if it became true in
        // the last round.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A fixed GET request with a user gesture and no headers, to pass to WebViewClient
        // methods.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
