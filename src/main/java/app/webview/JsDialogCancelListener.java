/*
 * Answers a JavaScript dialog dismissed without a button: kind 0 cancels, kind 1 confirms, and
 * other kinds cancel it as a JsPromptResult. The page's script waits until the result is confirmed
 * or cancelled, so a dismissed dialog still needs an answer.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public final class JsDialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final JsResult result;

    public JsDialogCancelListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                result.cancel();
                break;
            case 1:
                result.confirm();
                break;
            default:
                ((JsPromptResult) result).cancel();
        }
    }
}
