/*
 * Carries one UI-thread action chosen by kind: 0 loads page-supplied HTML into a fresh offscreen
 * WebView for printing, 1 opens the share chooser, and any other value shows the update dialog.
 * JsBridge posts kinds 0 and 1 with itself as target, while MainTask's update check posts kind 2
 * with the MainActivity, so the type target is cast to depends on kind. All fields are set once in
 * the constructor and only read in run.
 */
package app.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import base.AppActivity;

import com.lannezo.app.MainActivity;

import java.util.ArrayList;

import ui.DialogBuilder;
import ui.DialogParams;

/** Runnables hopping onto the UI thread from the JS bridge, a worker thread, or the update check. */
public final class WebUiTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String text;
    public final String title;
    public final String url;

    public WebUiTask(Object target, String text, String title, String url, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.title = title;
        this.url = url;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AppActivity activity = ((JsBridge) target).activity;
                String html = text;
                // Blank or whitespace-only HTML ends here with a toast, so no WebView is created
                // or tracked.
                if (html == null || html.trim().isEmpty()) {
                    Toast.makeText(activity, "Nothing to print.", Toast.LENGTH_SHORT).show();
                    return;
                }
                String docTitle = (title == null || title.trim().isEmpty()) ? "Acme Register" : title.trim();
                // A base URL that is not an https URL on the app's host is replaced with the site
                // root, so relative links in the printed HTML always resolve against the app's
                // site.
                String baseUrl = UrlUtils.isAppUrl(url) ? url : "https://shop.example/";
                // The list is shared across calls and each new print WebView is appended, so the
                // oldest sits at index 0.
                ArrayList<WebView> printJobs = PrintHelper.printJobs;
                // Keep at most two older print WebViews alive.
                while (printJobs.size() >= 3) {
                    printJobs.remove(0).destroy();
                }
                WebView printWebView = new WebView(activity);
                printWebView.getSettings().setJavaScriptEnabled(true);
                printWebView.getSettings().setAllowFileAccess(false);
                // With the trim above, the list never exceeds three entries: three old views drop
                // to two, then this one makes three again.
                printJobs.add(printWebView);
                // The client is attached before loading so it sees this page load.
                printWebView.setWebViewClient(new SinglePageWebViewClient(activity, docTitle));
                printWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
                return;

            case 1:
                JsBridge bridge = (JsBridge) target;
                String message = text != null ? text : "";
                // The title is added on its own line only when non-empty and not already inside
                // the text; e.g. text "Total 5" with title "Receipt" becomes "Total 5\nReceipt",
                // and empty text yields just the title.
                if (title != null && !title.isEmpty() && !message.contains(title)) {
                    message = message.isEmpty() ? title : message + "\n" + title;
                }
                // A given URL is added on its own line in the same way, so the shared message
                // carries the link.
                if (url != null && !url.isEmpty() && !message.contains(url)) {
                    message = message.isEmpty() ? url : message + "\n" + url;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                // A given URL also travels as the subject extra.
                if (url != null && !url.isEmpty()) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, url);
                }
                bridge.activity.startActivity(
                        Intent.createChooser(sendIntent, "Share"));
                return;

            default:
                MainActivity updateActivity = (MainActivity) target;
                // No dialog is built once the activity is finishing, since this runs whenever the
                // background check completes.
                if (!updateActivity.isFinishing()) {
                    DialogBuilder builder = new DialogBuilder(updateActivity);
                    // text carries the remote versionName and title the notes; notes are added
                    // after a blank line only when non-empty.
                    String update = "Acme Register " + text + " is ready (you have 1.0.0)."
                            + (title.isEmpty() ? "" : "\n\n" + title)
                            + "\n\nTap Download, then open the file and tap Install / Update.";
                    DialogParams params = builder.params;
                    params.title = "New version available";
                    params.message = update;
                    params.positiveText = "Download";
                    // The Download button passes url, the apkUrl already checked with isAppUrl, to
                    // DialogClickListener kind 1, which opens it through openExternalIntent.
                    params.positiveListener = new DialogClickListener(updateActivity, 1, url);
                    params.negativeText = "Later";
                    params.negativeListener = null;
                    builder.create().show();
                }
        }
    }
}
