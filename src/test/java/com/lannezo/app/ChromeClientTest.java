/*
 * Drives the main activity's WebChromeClient directly with hand-built JavaScript dialog results,
 * permission requests and file-chooser parameters, then checks what each callback hands back to
 * the page. Every fake writes its outcome into the shared answer reference, so a test reads one
 * value to see the dialog result, the granted resources or "denied", or the chosen Uris. The field
 * initializers start a fresh activity for each test, so the client under test is the one installed
 * on that activity's WebView. Tests that need the WebView's result parser install a proxy
 * provider, and an @After step clears it again.
 */
package com.lannezo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.EditText;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

public class ChromeClientTest extends AppTestBase {
    /**
     * Holds only the video-capture resource, so the same array serves as the request and as the
     * expected grant.
     */
    static final String[] VIDEO = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
    MainActivity activity = startMain();
    WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
    /**
     * Starts as a non-null marker; the refused-camera test resets it to null so that its
     * assertNull proves no answer arrived before the permission result.
     */
    AtomicReference<Object> answer = new AtomicReference<>("none");

    @Test
    public void jsDialogsBecomeNativeDialogsThatAnswerThePage() {
        // The receiver copies getResult into answer, so the positive button should leave answer at
        // true.
        JsResult alert = new JsResult(result -> answer.set(result.getResult()));
        assertTrue(chrome.onJsAlert(activity.webView, START, "Saved", alert));
        assertEquals("Saved", shadowOf(dialog()).getMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(true, answer.get());

        JsResult confirm = new JsResult(result -> answer.set(result.getResult()));
        chrome.onJsConfirm(activity.webView, START, "Delete?", confirm);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The negative button has to cancel the JsResult rather than confirm it.
        assertTrue(shadowOf(confirm).wasCancelled());

        JsResult dismissed = new JsResult(result -> answer.set(result.getResult()));
        chrome.onJsConfirm(activity.webView, START, "Delete?", dismissed);
        // Closing the dialog without pressing a button must also count as a cancel, or the page's
        // confirm call would never return.
        dialog().cancel();
        idle(0);
        assertTrue(shadowOf(dismissed).wasCancelled());

        // The prompt's receiver reads getStringResult, so answer ends up holding the text that was
        // sent back.
        JsPromptResult prompt = new JsPromptResult(result -> answer.set(((JsPromptResult) result).getStringResult()));
        chrome.onJsPrompt(activity.webView, START, "Name?", "Bob", prompt);
        AlertDialog dialog = dialog();
        // The dialog's custom view is the input field, prefilled with the page's default value
        // "Bob"; the edited text "Ann" is what must reach the page.
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("Bob", field.getText().toString());
        field.setText("Ann");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Ann", answer.get());
    }

    /**
     * Fake request whose grant stores the granted array and whose deny stores "denied", so a
     * single assertion tells the two outcomes apart.
     */
    class Request extends PermissionRequest {
        final String origin;
        final String[] resources;

        Request(String origin, String... resources) {
            this.origin = origin;
            this.resources = resources;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return resources; }
        public void grant(String[] granted) { answer.set(granted); }
        public void deny() { answer.set("denied"); }
    }

    @Test
    public void cameraRequestsAreGrantedToAppPagesOnlyOnceTheAppHoldsCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA held, a request for video and audio from the app's site is granted video
        // only, and the audio resource is dropped.
        chrome.onPermissionRequest(new Request("https://shop.example/", PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        assertArrayEquals(VIDEO, (String[]) answer.get());
        // The same resource from another origin is denied.
        chrome.onPermissionRequest(new Request("https://other.example/", VIDEO));
        assertEquals("denied", answer.get());
        // Audio alone from the app's site is denied, so only video capture is ever granted.
        chrome.onPermissionRequest(new Request("https://shop.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        assertEquals("denied", answer.get());
    }

    @Test
    public void refusedCameraPermissionDeniesTheRequest() {
        answer.set(null);
        // Without CAMERA the client first asks the activity for the permission and leaves the
        // request unanswered, which the following assertNull confirms.
        chrome.onPermissionRequest(new Request("https://shop.example/", VIDEO));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertNull(answer.get());
        // A grant result of -1 is PackageManager.PERMISSION_DENIED, which must turn into deny.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals("denied", answer.get());
    }

    /**
     * Fake chooser parameters with a single accept type and a capture flag; createIntent returns a
     * GET_CONTENT intent for that type.
     */
    class Params extends WebChromeClient.FileChooserParams {
        final String accept;
        final boolean capture;

        Params(String accept, boolean capture) {
            this.accept = accept;
            this.capture = capture;
        }

        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{accept}; }
        public boolean isCaptureEnabled() { return capture; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(accept); }
    }

    /**
     * Returns onShowFileChooser's own result and stores whatever the client passes back, a Uri
     * array or null, in answer.
     */
    boolean choose(String accept, boolean capture) {
        return chrome.onShowFileChooser(activity.webView, uris -> answer.set(uris), new Params(accept, capture));
    }

    /** The WebView's provider, which parses a chooser's result; Robolectric has none. */
    static void installWebViewProvider(Object statics) {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        Object parser = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK && args[1] != null
                        ? new Uri[]{((Intent) args[1]).getData()} : null);
        // The argument serves only as a switch: non-null installs a provider whose every method
        // returns the parser, and null clears the static field. The field is static, so it
        // outlives the test unless it is reset.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", statics == null ? null
                : Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> parser));
    }

    @After
    public void removeWebViewProvider() {
        // Clears the provider so that tests which follow run without it.
        installWebViewProvider(null);
    }

    @Test
    public void fileInputsGetTheChoosersResultOrNullWhenCanceled() {
        // Passes this only as a non-null argument, which installs the provider.
        installWebViewProvider(this);
        assertTrue(choose(".pdf", false));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is wrapped in ACTION_CHOOSER rather than launched directly.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://docs/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, (Uri[]) answer.get());

        choose(".pdf", false);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A canceled pick reports null to the file input, not an empty array.
        assertNull(answer.get());
    }

    @Test
    public void imageCaptureWritesAPhotoThroughFileProvider() {
        // With CAMERA already held, the capture intent starts at once without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        choose("image/*", true);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output location is a content Uri from the app's file provider, under a photos folder
        // that is created in the cache directory before launch.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lannezo.app.files", photo.getAuthority());
        assertTrue(photo.getPath().startsWith("/photos/photo_"));
        assertTrue(new java.io.File(activity.getCacheDir(), "photos").isDirectory());
        // The camera returns no data, yet answer gets the photo Uri, because the location was
        // fixed before the capture started.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, (Uri[]) answer.get());

        choose("image/*", true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(answer.get());
    }

    @Test
    public void refusedCameraAnswersImageCaptureWithNull() {
        choose("image/*", true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Without CAMERA, capture asks for the permission first, and a denial (-1) answers the
        // file input with null.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertNull(answer.get());
    }
}
