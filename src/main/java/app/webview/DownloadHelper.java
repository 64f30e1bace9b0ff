/*
 * Queues a file download with the system DownloadManager and records its id for
 * DownloadCompleteReceiver. Only URLs on the app's host are downloaded; other URLs are handed to
 * another app. It is reached from WebView download events through DownloadStartListener and from
 * UrlUtils.openUrl for invoice PDFs.
 */
package app.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Toast;

import java.util.HashSet;

public abstract class DownloadHelper {

    /** ids of this app's own downloads -- guards the completion receiver. */
    public static final HashSet<Long> activeDownloads = new HashSet<>();

    public static void startDownload(
            Activity activity, String url, String userAgent, String contentDisposition, String mimeType) {
        if (!UrlUtils.isAppUrl(url)) {
            UrlUtils.openExternalIntent(activity, Uri.parse(url));
            return;
        }
        try {
            // An invoice PDF path sent with no type or a generic octet-stream type is treated as
            // application/pdf, so the file name and viewer match the content.
            if ((mimeType == null || mimeType.isEmpty() || "application/octet-stream".equals(mimeType))
                    && UrlUtils.isPdfInvoicePath(Uri.parse(url))) {
                mimeType = "application/pdf";
            }
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            // A PDF whose guessed name lacks .pdf has a trailing .bin, .htm or .html stripped
            // before .pdf is added; e.g. "invoice.bin" becomes "invoice.pdf" and "42" becomes
            // "42.pdf".
            if ("application/pdf".equals(mimeType) && !fileName.toLowerCase().endsWith(".pdf")) {
                fileName = fileName.replaceAll("\\.(bin|html?)$", "") + ".pdf";
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The WebView's cookies are copied onto the request so the download carries the same
            // session as the page.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) request.addRequestHeader("Cookie", cookies);
            request.addRequestHeader("User-Agent",
                    userAgent != null ? userAgent : WebSettings.getDefaultUserAgent(activity));
            if (mimeType != null) request.setMimeType(mimeType);
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // From API 29 the file goes to the public Downloads folder; older versions use the
            // app's own external Downloads folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            } else {
                request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is recorded as soon as it is enqueued, so the completion receiver recognizes
            // it.
            activeDownloads.add(dm.enqueue(request));
            Toast.makeText(activity, "Downloading " + fileName + "\u2026", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, "Could not download the file.", Toast.LENGTH_LONG).show();
        }
    }
}
