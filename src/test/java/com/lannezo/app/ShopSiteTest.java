/*
 * Runs the update check and the order-check job against a local HTTPS server that serves files
 * from a temporary folder. Each test writes the JSON it needs with serve, and setup resets the
 * last update check, grants notification permission and sets a session cookie. Background work is
 * awaited by polling its visible effect, a preference or the job's finished flag, before
 * assertions run on dialogs, started intents and posted notifications.
 */
package com.lannezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import shop.ShopServer;

/** The update check and the delivery-order job against the stand-in of the shop's site. */
public class ShopSiteTest extends AppTestBase {
    /**
     * One order item whose URL, title and body are expected in the notification.
     */
    static final String ORDER_42 = "{\"items\":[{\"url\":\"https://shop.example/delivery?task=42\",\"title\":\"Order 42\",\"body\":\"2 items\"}]}";
    @Rule public TemporaryFolder site = new TemporaryFolder();
    HttpsServer server;
    /**
     * Shadow of the notification manager, used to read back posted notifications and their count.
     */
    ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void startSite() throws Exception {
        // The server serves files under the temporary folder's root with the given keystore on
        // port 443.
        server = ShopServer.start(site.getRoot().toPath(), "target/stubs/shop.p12", 443);
        // Resetting the last check time to 0 makes the activity run the update check again.
        prefs().edit().putLong("update_checked", 0).apply();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The job is expected to need a site cookie; without one it does not start.
        CookieManager.getInstance().setCookie("https://shop.example", "session=abc");
    }

    @After
    public void stopSite() {
        server.stop(0);
    }

    /**
     * Writes the file under the served root, creating parent folders first, so that it answers at
     * that URL path.
     */
    void serve(String path, String json) throws IOException {
        Path file = site.getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    void checkForUpdate(String versionJson) throws Exception {
        serve("app/version.json", versionJson);
        startMain();
        // Advancing 6000 ms lets the delayed check start, the await waits for the background fetch
        // to record its time, and idle(0) then runs whatever it posted.
        idle(6000);
        await(() -> prefs().getLong("update_checked", 0) > 0);
        idle(0);
    }

    @Test
    public void updateCheckOffersANewerVersionAndRecordsTheCheck() throws Exception {
        // versionCode 2 is newer than the installed build, so a dialog shows the version, the
        // installed one and the notes, and its positive button opens the APK URL.
        checkForUpdate("{\"versionCode\":2,\"versionName\":\"1.1.0\",\"apkUrl\":\"https://shop.example/app/pos.apk\",\"notes\":\"Faster sync\"}");
        assertEquals("New version available", shadowOf(dialog()).getTitle());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Acme Register 1.1.0 is ready (you have 1.0.0).\n\nFaster sync"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("https://shop.example/app/pos.apk", nextStarted().getDataString());
    }

    @Test
    public void updateCheckIgnoresSameVersionAndForeignApk() throws Exception {
        // An equal versionCode shows no dialog; after the reset, a newer version whose APK sits on
        // a foreign host is also ignored.
        checkForUpdate("{\"versionCode\":1,\"apkUrl\":\"https://shop.example/app/pos.apk\"}");
        assertNull(dialog());
        prefs().edit().putLong("update_checked", 0).apply();
        checkForUpdate("{\"versionCode\":3,\"apkUrl\":\"https://evil.example/pos.apk\"}");
        assertNull(dialog());
    }

    boolean runJob() throws InterruptedException {
        OrderCheckJob job = Robolectric.setupService(OrderCheckJob.class);
        // The job id 1201 matches the one the activity schedules.
        JobParameters params = new JobParameters(null, null, 1201, null, null, null, 0, false, false, false, null, null, null);
        boolean started = job.onStartJob(params);
        // Waits for jobFinished only when onStartJob reported work in progress; a false return
        // means nothing will run.
        if (started) await(() -> shadowOf(job).getIsJobFinished());
        return started;
    }

    @Test
    public void orderJobIsScheduledOnceAndNotifiesANewOrderOnce() throws Exception {
        OrderCheckJob.scheduleOrderCheck(app);
        OrderCheckJob.scheduleOrderCheck(app);
        // Scheduling twice still leaves a single pending job.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        serve("delivery/push/latest.json", ORDER_42);
        assertTrue(runJob());
        Notification posted = notifications.getNotification(7042);
        assertEquals("Order 42", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 items", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("2 items", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("orders", posted.getChannelId());
        // Tapping the notification carries the order's URL as open_url back to the main activity.
        assertEquals("https://shop.example/delivery?task=42",
                shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("open_url"));

        app.getSystemService(NotificationManager.class).cancelAll();
        // After clearing the notifications, the same order is not posted again, so orders that
        // were already announced are remembered.
        assertTrue(runJob());
        assertEquals(0, notifications.size());
    }

    @Test
    public void orderJobPostsNothingWithoutCookiesItemsOrASuccessfulAnswer() throws Exception {
        // With no file served, the job still starts but posts nothing; an empty item list does the
        // same.
        assertTrue(runJob());
        serve("delivery/push/latest.json", "{\"items\":[]}");
        assertTrue(runJob());
        CookieManager.getInstance().removeAllCookies(null);
        serve("delivery/push/latest.json", ORDER_42);
        // Without cookies the job refuses to start at all.
        assertFalse(runJob());
        assertEquals(0, notifications.size());
    }
}
