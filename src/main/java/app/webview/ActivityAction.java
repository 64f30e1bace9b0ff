/*
 * Runnable posted to the main handler by MainWebViewClient: mode 0 loads the fixed delivery page
 * and any other mode loads the start URL from UrlUtils.getStartUrl, both through the activity's
 * loadUrlOrOffline.
 */
package app.webview;

import com.lannezo.app.MainActivity;

// Runnable variants used by the WebViewClient.
public final class ActivityAction implements Runnable {
    public final int mode;
    public final MainWebViewClient client;

    public ActivityAction(MainWebViewClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void run() {
        MainActivity activity = client.activity;
        switch (mode) {
            case 0:
                activity.loadUrlOrOffline("https://shop.example/delivery");
                return;
            default:
                activity.loadUrlOrOffline(UrlUtils.getStartUrl(activity));
                return;
        }
    }
}
