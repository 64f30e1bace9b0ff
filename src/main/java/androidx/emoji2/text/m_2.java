/*
 * Runnable chosen by kind: 1 (OrderCheckJob, cookies, JobParameters) fetches the newest order off
 * the main thread and then finishes the job; 2 (PageReadyCallback, WebView, title) hands a loaded
 * print WebView on with the title as the job name.
 */
package androidx.emoji2.text;

import android.app.job.JobParameters;
import android.webkit.WebView;

import com.lannezo.app.OrderCheckJob;

import ui.PageReadyCallback;

public final class m_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public m_2(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                OrderCheckJob job = (OrderCheckJob) a;
                try {
                    job.fetchLatestOrders((String) b);
                } catch (Exception ignored) {
                    // The next periodic run tries again.
                }
                job.jobFinished((JobParameters) c, false);
                return;
            default:
                ((PageReadyCallback) a).onPageReady((WebView) b, (String) c);
        }
    }
}
