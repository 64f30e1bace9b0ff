/*
 * Click handler that prints the preview's WebView through PrintHelper.print, naming the job after
 * the title shown in titleView.
 */
package app.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannezo.app.PreviewActivity;

// Prints the preview page, using its title as the job name.
public final class PreviewClickListener implements View.OnClickListener {
    public final PreviewActivity preview;
    public final TextView titleView;

    public PreviewClickListener(PreviewActivity preview, TextView titleView) {
        this.preview = preview;
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        String title = String.valueOf(titleView.getText());
        // PreviewWebViewClient blanks titles that are missing or start with http, so those pages
        // print as "Sample POS".
        PrintHelper.print(preview, preview.webView, title.isEmpty() ? "Sample POS" : title);
    }
}
