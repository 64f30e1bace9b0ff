/*
 * Forwards WebView download events from MainActivity (kind 0) or PreviewActivity (any other kind)
 * to DownloadHelper.startDownload, passing URL, user agent, content disposition and MIME type
 * unchanged. The reported length is not used.
 */
package app.webview;

import android.webkit.DownloadListener;

import base.AppActivity;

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
                DownloadHelper.startDownload(target, downloadUrl, downloadUserAgent, disposition, mime);
                break;

            default:
                DownloadHelper.startDownload(target, downloadUrl, downloadUserAgent, disposition, mime);
        }
    }
}
