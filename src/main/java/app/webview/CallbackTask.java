/*
 * Runnable chosen by kind: 7 (target NetworkAvailableCallback) retries the offline panel once the
 * network is back, and 8 (target BrowserChromeClient) answers the page's file chooser with null
 * after the camera permission was refused.
 */
package app.webview;

import android.view.View;

import com.lannezo.app.MainActivity;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                MainActivity activity = ((NetworkAvailableCallback) target).activity;
                if (activity.offlineView.getVisibility() == View.VISIBLE) activity.retry();
                return;
            default:
                ((BrowserChromeClient) target).activity.deliverFileChooserResult(null);
        }
    }
}
