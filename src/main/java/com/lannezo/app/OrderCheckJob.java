/*
 * Polls the server in the background for the newest delivery order and posts a notification when
 * it is newer than the last one alerted. scheduleOrderCheck registers periodic job 1201 once.
 * onStartJob reads the site's WebView cookies and hands them, with the job parameters, to a
 * DeferredTask worker on a new thread. fetchLatestOrders sends the cookies on a JSON request,
 * takes the order id from the first item's task query parameter, and records it as
 * last_order_alert in the "b12" preferences. It then calls showOrderNotification, which builds
 * and posts the notification.
 */
package com.lannezo.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;

import app.webview.DeferredTask;
import app.webview.UrlUtils;

import channels.ChannelHelper;

import compat.PlatformSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import notifications.NotificationBuilder;
import notifications.NotificationPoster;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCheckJob extends JobService {

    public static final int DEFAULT_ID = 0;

    public static void scheduleOrderCheck(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler == null) return;
        // Returning on an existing job 1201 keeps repeated calls from replacing the pending job.
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == 1201) return;
        }

        // 900000 ms is 15 minutes, JobScheduler's minimum periodic interval, and setPersisted
        // keeps the job across reboots.
        JobInfo job = new JobInfo.Builder(1201, new ComponentName(context, OrderCheckJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(900000)
                .setPersisted(true)
                .build();

        try {
            // Any scheduling failure is ignored; the job is simply absent until a later call
            // schedules it.
            jobScheduler.schedule(job);

        } catch (Exception ignored) { }
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        String cookies;
        try {
            // Any exception while reading cookies ends the job at once with false.
            cookies = CookieManager.getInstance().getCookie("https://shop.example");

        } catch (Exception e) {
            return false;
        }
        // Returning true tells JobScheduler that work continues on the new thread until
        // jobFinished is called with these params.
        if (cookies != null && !cookies.isEmpty()) {
            new Thread(new DeferredTask(this, cookies, params, 1)).start();
            return true;
        }
        // Without cookies there is nothing to authenticate with, so the job ends immediately.
        return false;
    }

    @Override public final boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule work that was interrupted.
        return true;
    }

    public final void fetchLatestOrders(String cookies) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://shop.example/delivery/push/latest").openConnection();
        // Redirects are not followed, so a 3xx reply counts as non-200 and ends the method without
        // notifying.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Cookie", cookies);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        connection.setRequestProperty("User-Agent", "PosApp/1.0.0 (Android)");
        try {
            // Any status other than 200 returns quietly, and the finally block still disconnects.
            if (connection.getResponseCode() != 200) return;

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192]; int n;
            while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
            in.close();
            String body = buf.toString("UTF-8");
            JSONArray items = new JSONObject(body).optJSONArray("items");
            // Both a missing items key (optJSONArray returns null) and an empty array end without
            // notifying.
            if (items == null || items.length() == 0) return;
            JSONObject order = items.getJSONObject(0);
            String link = order.optString("url", "");
            // The order id comes from the task query parameter, so a url ending in ?task=42 yields
            // 42. A non-numeric task makes parseLong throw NumberFormatException out of this
            // method.
            String task = Uri.parse(link).getQueryParameter("task");
            if (task == null) return;
            long orderId = Long.parseLong(task);
            // Only ids strictly greater than the stored one notify. The id is saved before
            // posting, so a notification that fails is not retried.
            if (orderId <= getSharedPreferences(UrlUtils.PREFS, MODE_PRIVATE).getLong("last_order_alert", 0)) return;
            getSharedPreferences(UrlUtils.PREFS, MODE_PRIVATE).edit().putLong("last_order_alert", orderId).apply();
            // A link that is not allowed is replaced by the delivery page. The long id is narrowed
            // to int for the notification.
            showOrderNotification(order.optString("title", "New delivery order"), order.optString("body", ""), !UrlUtils.isAllowedUrl(link) ? "https://shop.example/delivery" : link, (int) orderId);
        } finally { connection.disconnect(); }
    }

    public final void showOrderNotification(String title, String body, String url, int id) {
        // On API 33+ without POST_NOTIFICATIONS the method returns without posting.
        if (Build.VERSION.SDK_INT >= 33 && PlatformSupport.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) return;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when findChannel returns null.
        if (Build.VERSION.SDK_INT >= 26 && ChannelHelper.findChannel(nm) == null) {
            ChannelHelper.init();
            String channel = getString(R.string.notif_channel);
            nm.createNotificationChannel(ChannelHelper.createChannel(channel));
        }

        Intent open = new Intent(this, MainActivity.class).putExtra("open_url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the order id as request code keeps each order's PendingIntent separate.
        PendingIntent pending = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder notif = new NotificationBuilder();
        notif.actions = new ArrayList<>();
        notif.invisibleActions = new ArrayList<>();
        notif.personList = new ArrayList<>();
        notif.showWhen = true;
        notif.color = 0;
        Notification notification = new Notification();
        notif.notification = notification;
        notif.context = this;
        notif.channelId = ChannelHelper.ID;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notif.priority = Notification.PRIORITY_DEFAULT;
        notif.people = new ArrayList<>();
        notif.allowContextualActions = true;
        notification.icon = R.drawable.ic_notif;
        notif.color = -14326805;
        // Texts are capped at 5120 characters.
        notif.contentTitle = title != null && title.length() > 5120 ? title.subSequence(0, 5120) : title;
        // contentText shows newlines as spaces ("a\nb" becomes "a b"), while the expanded style
        // keeps the original body.
        String flatBody = body.replace('\n', ' ');
        notif.contentText = flatBody.length() > 5120 ? flatBody.subSequence(0, 5120) : flatBody;
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(body.length() > 5120 ? body.subSequence(0, 5120) : body);
        notif.setStyle(style);
        notif.priority = Notification.PRIORITY_HIGH;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.contentIntent = pending;
        try {
            // The notification id is (id % 1000) + 7000, so order 12345 posts as 7345 and replaces
            // any earlier order sharing that id. A SecurityException is ignored.
            new NotificationPoster(this).post((id % 1000) + 7000, notif.build());
        } catch (SecurityException ignored) {}
    }
}
