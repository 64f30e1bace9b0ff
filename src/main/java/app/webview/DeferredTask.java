/*
 * Runnable chosen by kind: 1 (OrderCheckJob, cookies, JobParameters) fetches the newest order off
 * the main thread and then finishes the job; 2 (PageReadyCallback, WebView, title) hands a loaded
 * print WebView on with the title as the job name.
 */
package app.webview;

import android.app.job.JobParameters;
import android.webkit.WebView;

import com.lannezo.app.OrderCheckJob;

import ui.PageReadyCallback;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public DeferredTask(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                OrderCheckJob job = (OrderCheckJob) target;
                try {
                    job.fetchLatestOrders((String) first);
                } catch (Exception ignored) {
                    // The next periodic run tries again.
                }
                job.jobFinished((JobParameters) second, false);
                return;
            default:
                ((PageReadyCallback) target).onPageReady((WebView) first, (String) second);
        }
    }
}
