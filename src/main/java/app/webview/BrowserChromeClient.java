/*
 * Bridges the page's JavaScript alert, confirm and prompt calls, progress updates, camera
 * permission requests and file inputs to native UI on the MainActivity it holds. Each dialog
 * handler builds a DialogBuilder, fills its DialogParams with listeners bound to the same
 * JsResult, and returns true so WebView waits for that result. Progress, the pending file callback
 * and permission checks all go through fields and methods on activity.
 */
package app.webview;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.lannezo.app.MainActivity;

import ui.DialogBuilder;
import ui.DialogParams;

// Web-page requests that used alert/confirm/prompt: show a matching native dialog so OK/Cancel works.
// Camera requests are granted only to app pages, after the camera permission is asked for.
public final class BrowserChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public BrowserChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    // Feed the page's real progress into the top bar.
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Clamped to at least 5 so the bar never looks empty; a report of 0 still shows 5,
        // matching the value onPageStarted sets, and at 100 the bar is hidden.
        int show = Math.max(5, newProgress);
        activity.progressBar.setProgress(show);
        if (newProgress >= 100) activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        DialogBuilder builder = new DialogBuilder(activity);
        DialogParams params = builder.params;
        params.message = message;
        params.positiveText = "OK";
        params.positiveListener = new JsDialogClickListener(result, 1);
        // The cancel listener settles the result when the dialog closes without a button, such as
        // by Back; an unsettled JsResult leaves the page's script waiting.
        params.cancelListener = new JsDialogCancelListener(result, 1);
        builder.create().show();
        // Returning true tells WebView this code will confirm or cancel result itself, so no
        // built-in dialog appears.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        DialogBuilder builder = new DialogBuilder(activity);
        DialogParams params = builder.params;
        params.message = message;
        params.positiveText = "OK";
        params.positiveListener = new JsDialogClickListener(result, 2);
        params.negativeText = "Cancel";
        params.negativeListener = new JsDialogClickListener(result, 0);
        // OK, Cancel and dismissal each get their own listener holding result, so every way of
        // closing the dialog reaches one of them.
        params.cancelListener = new JsDialogCancelListener(result, 0);
        builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String promptMessage, String defaultValue, final JsPromptResult result) {
        // The field is created before the dialog so the OK listener, which receives it, can read
        // what was typed; a null defaultValue leaves it empty.
        final EditText inputField = new EditText(activity);
        if (defaultValue != null) inputField.setText(defaultValue);
        DialogBuilder builder = new DialogBuilder(activity);
        DialogParams params = builder.params;
        params.message = promptMessage;
        params.view = inputField;
        params.positiveText = "OK";
        params.positiveListener = new DialogClickListener(result, 0, inputField);
        params.negativeText = "Cancel";
        params.negativeListener = new JsDialogClickListener(result, 3);
        params.cancelListener = new JsDialogCancelListener(result, 2);
        builder.create().show();
        return true;
    }

    // Camera capture is only passed on for app pages, and only after the camera permission.
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Both conditions must hold: the origin must pass UrlUtils.isAppUri and the resource list
        // must contain video capture; anything else, including a microphone-only request from an
        // app page, is denied at once.
        boolean fromAppPage = UrlUtils.isAppUri(request.getOrigin());
        boolean askingForScanner = false;
        for (String permission : request.getResources()) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(permission)) askingForScanner = true;
        }
        if (!fromAppPage || !askingForScanner) {
            request.deny();
            return;
        }
        // The camera permission check is handed to the activity with two PermissionGrantTask
        // objects bound to this request, so the request is answered from those tasks rather than
        // here.
        activity.requestPermissionOrRun(
            Manifest.permission.CAMERA,
            new PermissionGrantTask(request, 0),
            new PermissionGrantTask(request, 1));
    }

    // File inputs: open the system chooser; image capture asks for the camera permission first.
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // An earlier callback still pending is answered with null before being replaced, so the
        // page is not left waiting on it.
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = callback;
        boolean wasImage = false;
        for (String type : params.getAcceptTypes()) {
            // A null or empty accept type counts as image, so an input with no accept filter can
            // still go to the camera; accept=".pdf" alone leaves wasImage false and uses the
            // chooser.
            if (type == null || type.isEmpty() || type.startsWith("image")) wasImage = true;
        }
        final boolean forCamera = params.isCaptureEnabled() && wasImage;
        if (!forCamera) {
            try {
                // Non-camera inputs go to the system chooser built from the page's own intent; if
                // launching throws, the stored callback is answered with null instead.
                activity.filePickerLauncher.launch(Intent.createChooser(params.createIntent(), "Choose a file"));
            } catch (Exception cannotOpenPicker) {
                activity.deliverFileChooserResult(null);
            }
            return true;
        }

        // If the camera is wanted: ask permission for it first.
        activity.requestPermissionOrRun(
            Manifest.permission.CAMERA,
            new MainTask(activity, 1),
            new CallbackTask(8, this));
        // Returning true tells WebView the stored callback will be answered; on the camera path
        // that happens after the permission step.
        return true;
    }
}
