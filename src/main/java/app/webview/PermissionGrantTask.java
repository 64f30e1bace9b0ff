/*
 * Answers a WebView PermissionRequest when run: kind 0 grants video capture, and any other kind
 * denies the whole request. As a Runnable it can be stored and run later, once the app's own
 * permission outcome is known.
 */
package app.webview;

import android.webkit.PermissionRequest;

/** Grants camera access to, or denies, a WebView permission request. */
public final class PermissionGrantTask implements Runnable {
    public final int kind;
    public final PermissionRequest request;

    public PermissionGrantTask(PermissionRequest request, int kind) {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Only RESOURCE_VIDEO_CAPTURE is granted, so audio or other resources asked for in
                // the same request stay ungranted.
                String[] cam = new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
                request.grant(cam);
                break;

            default:
                request.deny();
        }
    }
}
