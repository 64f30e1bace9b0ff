/*
 * The start: does the host's part that Android would do, with Robolectric as the host. It
 * launches MainActivity (with an open_url extra when -Dopen_url is given, and with the device's
 * network off when -Doffline=true), lets the main looper run, and prints what the screen holds.
 * It then lets the deferred update check run and prints the update dialog when one shows.
 * Run it with the README's start command; it is out of the default test run.
 */
package com.lannezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (!Boolean.getBoolean("offline")) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        Intent intent = new Intent(context, MainActivity.class);
        String openUrl = System.getProperty("open_url", "");
        if (!openUrl.isEmpty()) intent.putExtra("open_url", openUrl);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String loaded = ((WebView) activity.findViewById(R.id.web)).getUrl();
        System.out.println("WebView loaded: " + (loaded == null ? "(nothing)" : loaded));
        View offline = activity.findViewById(R.id.offline);
        if (offline.getVisibility() == View.VISIBLE) {
            System.out.println("Offline panel: " + ((TextView) activity.findViewById(R.id.offline_title)).getText());
            System.out.println("               " + ((TextView) activity.findViewById(R.id.offline_body)).getText());
        } else {
            System.out.println("Offline panel: hidden");
        }

        // The update check starts 6 s after the start and reads the site on its own thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        if (dialog == null) {
            System.out.println("Update dialog: none");
        } else {
            System.out.println("Update dialog: " + shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
        }
    }
}
