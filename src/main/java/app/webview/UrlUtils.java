/*
 * Decides where links go: isAppUri accepts only https URIs whose host is HOST or its www form,
 * isAllowedPath picks paths for the in-app preview, and PDF_PATH_PATTERN picks invoice PDFs for
 * download. openUrl combines these to send a link to DownloadHelper, PreviewActivity or, through
 * openExternalIntent, another app. Callers across the package use isAppUrl as the check before
 * acting on a URL, and getStartUrl builds the first page from a saved path.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.widget.Toast;

import com.lannezo.app.PreviewActivity;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

/** URL allow-list and routing helpers, shared by the WebView clients, receivers, and bridge. */
public abstract class UrlUtils {

    /** Name of the SharedPreferences file every caller uses. */
    public static final String PREFS = "b12";
    /**
     * Parsed once from the site URL, so comparisons below use the bare host name.
     */
    public static final String HOST = Uri.parse("https://shop.example").getHost();
    /** Paths opened in the in-app preview. */
    public static final String[] ALLOWED_PATHS = {
            "/mobile-pos", "/delivery", "/login", "/logout", "/password", "/invoice"
    };
    /** Invoice PDF paths, which are downloaded rather than previewed. */
    public static final Pattern PDF_PATH_PATTERN = Pattern.compile("^/mobile-pos/invoice/\\d+/pdf/?$");

    /**
     * A path matches an entry when equal to it or followed by "/" or "?", so "/login/reset"
     * matches but "/loginx" does not; null never matches.
     */
    public static boolean isAllowedPath(String path) {
        if (path == null) return false;
        for (String allowed : ALLOWED_PATHS) {
            if (path.equals(allowed) || path.startsWith(allowed + "/")
                    || path.startsWith(allowed + "?")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the method returns true; otherwise it needs an active
        // network that reports the internet capability.
        if (cm != null) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return false;
            }
        }
        return true;
    }

    /** true when the URI belongs to the app's own site (apex or www host, https only). */
    public static boolean isAppUri(Uri uri) {
        if (uri == null || uri.getHost() == null) return false;
        if (!"https".equalsIgnoreCase(uri.getScheme())) return false;
        // The host is lower-cased before comparing, so an uppercase host still matches; subdomains
        // other than www are rejected.
        String host = uri.getHost().toLowerCase();
        return host.equals(HOST) || host.equals("www." + HOST);
    }

    public static boolean isAppUrl(String url) {
        return url != null && isAppUri(Uri.parse(url));
    }

    /** An app URL whose path is on the allow list; false for null. */
    public static boolean isAllowedUrl(String url) {
        return isAppUrl(url) && isAllowedPath(Uri.parse(url).getPath());
    }

    public static boolean isPdfInvoicePath(Uri uri) {
        return uri != null && uri.getPath() != null
                && PDF_PATH_PATTERN.matcher(uri.getPath()).matches();
    }

    /** Hands a link to another app; intent: links are limited to browsable targets first. */
    public static void openExternalIntent(Activity activity, Uri uri) {
        try {
            Intent intent;
            // The intent: URI is parsed into a full Intent; clearing the component and selector
            // stops the link from naming the exact app that receives it.
            if ("intent".equalsIgnoreCase(uri.getScheme())) {
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | URISyntaxException e) {
            Toast.makeText(activity, "No app on this phone can open this link.", Toast.LENGTH_LONG).show();
        }
    }

    /** Routes a link to the PDF download, the in-app preview, or another app. */
    public static void openUrl(Activity activity, String rawUrl) {
        Uri uri = Uri.parse(rawUrl);
        // A URI without a scheme gets an empty string, so the comparisons below never see null.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        // Order matters: PDF invoice paths are tested before the preview list, since
        // "/mobile-pos/invoice/7/pdf" also starts with "/mobile-pos/" and would otherwise open in
        // the preview.
        if (isAppUri(uri)) {
            if (isPdfInvoicePath(uri)) {
                DownloadHelper.startDownload(activity, rawUrl, null, null, "application/pdf");
                return;
            }
            if (isAllowedPath(uri.getPath())) {
                Intent intent = new Intent(activity, PreviewActivity.class);
                intent.putExtra("url", rawUrl);
                activity.startActivity(intent);
                return;
            }
            // App URLs outside the preview list fall through after this toast and reach
            // openExternalIntent below.
            Toast.makeText(activity, "Opening the full website in your browser",
                    Toast.LENGTH_SHORT).show();
        }
        // These schemes are dropped silently and never handed to another app.
        if (scheme.equals("javascript") || scheme.equals("file")
                || scheme.equals("content") || scheme.equals("data")) {
            return;
        }
        openExternalIntent(activity, uri);
    }

    /** The start URL on the site, using the saved start path. */
    public static String getStartUrl(Context context) {
        // The saved start_path is appended to the site root, defaulting to /mobile-pos when
        // nothing is saved.
        return "https://shop.example" + context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("start_path", "/mobile-pos");
    }
}
