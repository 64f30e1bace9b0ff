/*
 * Gives JsBridge the current page URL; ChromeCallbackHandler implements it by returning
 * MainActivity's currentUrl.
 */
package app.webview;

/** Supplies the page URL the bridge checks before acting. */
public interface UrlSupplier {
    String getCurrentUrl();
}
