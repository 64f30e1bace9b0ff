/*
 * The activities' base type. As the ui.PageReadyCallback of an offscreen print WebView, it sends
 * the loaded page to the print screen.
 */
package base;

import android.app.Activity;
import android.webkit.WebView;

import app.webview.PrintHelper;

import ui.PageReadyCallback;

public class AppActivity extends Activity implements PageReadyCallback {
    @Override
    public void onPageReady(WebView view, String title) {
        PrintHelper.print(this, view, title);
    }
}
