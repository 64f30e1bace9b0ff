/*
 * Supplies the preview's own page URL to its JsBridge.
 */
package callbacks;

import app.webview.UrlSupplier;

import com.lannezo.app.PreviewActivity;

public final class PreviewCallback implements UrlSupplier {
    public final PreviewActivity preview;

    public PreviewCallback(PreviewActivity preview) {
        this.preview = preview;
    }

    @Override
    public String getCurrentUrl() {
        return preview.currentUrl;
    }
}
