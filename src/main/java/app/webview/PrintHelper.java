/*
 * Static helper that sends a WebView's content to the system print service with default
 * attributes, using one job name for both the print job and the document adapter.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class PrintHelper {
    public static final ArrayList<WebView> printJobs = new ArrayList<>();

    // Prints the given WebView through the system print screen.
    public static void print(Activity activity, WebView webView, String jobName) {
        // Any failure, such as no print service being available, only shows a toast; nothing is
        // rethrown to the caller.
        try {
            ((PrintManager) activity.getSystemService(Context.PRINT_SERVICE)).print(
                    jobName,
                    webView.createPrintDocumentAdapter(jobName),
                    new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(activity, "Could not open the print screen.", Toast.LENGTH_LONG).show();
        }
    }
}
