/*
 * Runs one MainActivity job chosen by kind: 0 shows the offline page, 1 prepares a camera capture
 * file, 2 recreates the activity, 3 starts a new thread running this class with kind 4, and any
 * other value performs the update check. The update check reads version.json over HTTP on that
 * thread and, when an update applies, posts a WebUiTask of kind 2 back to the UI thread. Camera
 * results flow through captureUri, which ChromeCallbackHandler kind 3 reads when the capture
 * returns.
 */
package app.webview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lannezo.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** Main-activity jobs: offline check, camera capture, recreate and the update check. */
public final class MainTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Skipped when the offline view is already visible, so repeated triggers do not
                // show it again.
                if (activity.offlineView.getVisibility() != View.VISIBLE) {
                    activity.showOfflinePage(activity.currentUrl, true);
                }
                return;

            case 1:
                try {
                    // Delete photos older than a day before taking a new one.
                    File photoDir = new File(activity.getCacheDir(), "photos");
                    // The directory is created on first use; if it neither exists nor can be made,
                    // the exception jumps to the toast below.
                    if (photoDir.exists() || photoDir.mkdirs()) {
                        File[] stale = photoDir.listFiles();
                        if (stale != null) {
                            for (File f : stale) {
                                // 86400000 ms is 24 hours; files modified longer ago than that are
                                // removed, and a failed delete is ignored.
                                if (System.currentTimeMillis() - f.lastModified() > 86400000L) {
                                    f.delete();
                                }
                            }
                        }
                    } else {
                        throw new IllegalStateException();
                    }
                    // The millisecond timestamp gives each capture its own file name.
                    File photoFile = new File(photoDir, "photo_" + System.currentTimeMillis() + ".jpg");
                    // The URI is stored on the activity before launching, so the result handler
                    // can deliver this file once the capture returns.
                    Uri photoUri = activity.captureUri = FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".files", photoFile);
                    activity.cameraLauncher.launch(photoUri);
                } catch (Exception e) {
                    Toast.makeText(activity, "Could not open the camera.", Toast.LENGTH_LONG).show();
                    activity.deliverFileChooserResult(null);
                }
                return;

            case 2:
                activity.recreate();
                return;

            case 3:
                // The network request runs on its own thread; kind 4 falls into the default
                // branch.
                new Thread(new MainTask(activity, 4)).start();
                return;

            default:
                // Fetches version.json and offers the update when its versionCode is newer.
                HttpURLConnection conn = null;
                try {
                    // The timestamp query makes each request URL distinct, which together with
                    // setUseCaches(false) avoids a cached answer.
                    String versionUrl = "https://shop.example/app/version.json?t="
                            + System.currentTimeMillis();
                    conn = (HttpURLConnection) new URL(versionUrl).openConnection();
                    // Connect and read each give up after 10 seconds, and the resulting exception
                    // is swallowed below.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setUseCaches(false);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                        in.close();
                        JSONObject info = new JSONObject(out.toString("UTF-8"));
                        // Record when the update check last ran.
                        activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).edit()
                                .putLong("update_checked", System.currentTimeMillis()).apply();
                        // Missing fields default to 0 or empty, which fails the test below and
                        // shows nothing.
                        int remoteCode = info.optInt("versionCode", 0);
                        String remoteName = info.optString("versionName", "");
                        String apkUrl = info.optString("apkUrl", "");
                        String notes = info.optString("notes", "");
                        // An update is offered only when versionCode exceeds 1 and apkUrl is an
                        // https URL on the app's host; e.g. versionCode 2 with such a URL posts
                        // the dialog, versionCode 1 does not.
                        if (remoteCode > 1 && UrlUtils.isAppUrl(apkUrl)) {
                            activity.runOnUiThread(
                                    new WebUiTask(activity, remoteName, notes, apkUrl, 2));
                        }
                    } else {
                        // A non-200 response also records the time, so a failed server reply still
                        // counts as a completed check.
                        activity.getSharedPreferences(UrlUtils.PREFS, Context.MODE_PRIVATE).edit()
                                .putLong("update_checked", System.currentTimeMillis()).apply();
                    }
                } catch (Exception e) {
                    // Update checks are best-effort.
                } finally {
                    // Runs on success, failure and exception alike, releasing the connection each
                    // time.
                    if (conn != null) conn.disconnect();
                }
        }
    }
}
