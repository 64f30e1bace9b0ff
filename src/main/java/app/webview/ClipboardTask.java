/*
 * Performs JsBridge's open (kind 0) and copy (any other kind) requests on the UI thread, using the
 * bridge's activity as the context.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/** Runs the bridge's open and copy requests on the UI thread. */
public final class ClipboardTask implements Runnable {
    public final int kind;
    public final JsBridge bridge;
    public final String text;

    public ClipboardTask(JsBridge bridge, String text, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Routing to download, preview or another app is left to UrlUtils.openUrl;
                // JsBridge only posts this kind with a non-null URL.
                UrlUtils.openUrl(bridge.activity, text);
                return;
            default:
                Activity activity = bridge.activity;
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // A null text is copied as an empty string rather than skipped.
                    String value = text == null ? "" : text;
                    cm.setPrimaryClip(ClipData.newPlainText("Acme Register", value));
                    // The toast appears only below API 33, where the system shows no copy
                    // confirmation of its own.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }
}
