/*
 * Receives the string result of JavaScript evaluated on a back press. A result containing "closed"
 * or "blur" means nothing more happens; otherwise the WebView goes back in its history, or the
 * task moves to the background when there is no history.
 */
package app.webview;

import android.webkit.ValueCallback;

import com.lannezo.app.MainActivity;

public final class BackCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {
        // A null result also takes the navigation path, so back still works when the script
        // returns nothing.
        if (value == null || (!value.contains("closed") && !value.contains("blur"))) {
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                activity.moveTaskToBack(true);
            }
        }
    }
}
