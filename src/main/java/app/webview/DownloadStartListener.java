/*
 * Forwards WebView download events from MainActivity (kind 0) or PreviewActivity (any other kind)
 * to DownloadHelper.startDownload, passing URL, user agent, content disposition and MIME type
 * unchanged. The reported length is not used, and target must be the activity type its branch
 * casts to.
 */
package app.webview;

import android.webkit.DownloadListener;

import base.AppActivity;

import com.lannezo.app.MainActivity;
import com.lannezo.app.PreviewActivity;

public final class DownloadStartListener implements DownloadListener {
    public final int kind;
    public final AppActivity target;

    public DownloadStartListener(AppActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDownloadStart(String downloadUrl, String downloadUserAgent, String disposition,
                                String mime, long length) {
        switch (kind) {
            case 0:
                MainActivity act = (MainActivity) target;
                DownloadHelper.startDownload(act, downloadUrl, downloadUserAgent, disposition, mime);
                break;

            default:
                PreviewActivity act2 = (PreviewActivity) target;
                DownloadHelper.startDownload(act2, downloadUrl, downloadUserAgent, disposition, mime);
        }
    }
}
