/*
 * Handles download-complete broadcasts only for ids that DownloadHelper recorded in
 * activeDownloads, removing each id so it is handled once. The finished file's content URI and
 * MIME type come from DownloadManager and go to a viewer app; a null URI is reported as a failed
 * download.
 */
package app.webview;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** The system saves downloads; this opens the finished file with a viewer app. */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (!DownloadHelper.activeDownloads.remove(id)) return;
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri fileUri = dm.getUriForDownloadedFile(id);
        if (fileUri == null) {
            Toast.makeText(context, "Download failed. Check the connection and try again.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent open = new Intent(Intent.ACTION_VIEW);
        open.setDataAndType(fileUri, dm.getMimeTypeForDownloadedFile(id));
        // NEW_TASK is required because a receiver's context is not an activity, and the grant lets
        // the viewer read the content URI.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(open);
        } catch (ActivityNotFoundException e) {
            // With no viewer app installed the file simply stays where DownloadManager saved it.
            Toast.makeText(context, "Saved in Downloads.", Toast.LENGTH_LONG).show();
        }
    }
}
