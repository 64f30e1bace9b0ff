/*
 * One class serves several callback roles chosen by kind: 2 turns a file chooser activity result
 * into URIs, 3 answers a camera capture with captureUri, and other kinds run the one stored
 * permission action. It also supplies MainActivity.currentUrl to JsBridge and, through
 * shouldKeepOnScreen, reports whether the app is within four seconds of startedAtMillis with
 * neither the page nor the offline page shown.
 */
package app.webview;

import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebChromeClient;

import base.ActivityResult;
import base.ActivityResultCallback;

import com.lannezo.app.MainActivity;

import splash.KeepOnScreenCondition;

/** Result callbacks for the file chooser, camera and permission launchers, and the bridge's URL supplier. */
public final class ChromeCallbackHandler implements KeepOnScreenCondition, UrlSupplier, ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;

    public ChromeCallbackHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object raw) {
        switch (kind) {
            case 2:
                ActivityResult result = (ActivityResult) raw;
                activity.deliverFileChooserResult(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data));
                break;

            case 3:
                Boolean granted = (Boolean) raw;
                // The file is delivered only when the launcher reported true and a capture URI
                // exists; otherwise null is delivered, so the page always gets an answer.
                if (granted && activity.captureUri != null) {
                    activity.deliverFileChooserResult(new Uri[]{activity.captureUri});
                } else {
                    activity.deliverFileChooserResult(null);
                }
                break;

            default:
                Boolean isGranted = (Boolean) raw;
                Runnable action = isGranted
                        ? activity.onPermissionGranted : activity.onPermissionDenied;
                // Both stored actions are cleared before the chosen one runs, so each request runs
                // at most one action, once, even if that action stores new ones.
                activity.onPermissionGranted = null;
                activity.onPermissionDenied = null;
                if (action != null) action.run();
        }
    }

    @Override
    public String getCurrentUrl() {
        return activity.currentUrl;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        // e.g. 3000 ms after startedAtMillis with nothing shown gives true; at 4000 ms or later,
        // or once the page or the offline page is shown, it gives false.
        return !activity.contentShown
                && SystemClock.uptimeMillis() - activity.startedAtMillis < 4000L;
    }
}
