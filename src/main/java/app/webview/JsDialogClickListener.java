/*
 * Ends a JavaScript dialog from a button: kind 0 cancels, kinds 1 and 2 confirm, and other kinds
 * cancel it as a prompt, which needs result to be a JsPromptResult. The page's script waits until
 * its result is confirmed or cancelled.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final JsResult result;

    public JsDialogClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                result.cancel();
                break;
            case 1:
                result.confirm();
                break;
            case 2:
                result.confirm();
                break;
            default:
                ((JsPromptResult) result).cancel();
        }
    }
}
