/*
 * Dialog button handler chosen by kind: 0 confirms a JavaScript prompt with the text typed into
 * its EditText, and any other kind opens a URL in another app. target and data are untyped, so
 * each branch casts them: JsPromptResult and EditText for kind 0, MainActivity and String
 * otherwise, as WebUiTask supplies for its update dialog.
 */
package app.webview;

import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.lannezo.app.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;
    public final Object data;

    public DialogClickListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                JsPromptResult result = (JsPromptResult) target;
                EditText input = (EditText) data;
                // The field's current text is returned to the page as the prompt's value.
                result.confirm(input.getText().toString());
                break;

            default:
                UrlUtils.openExternalIntent((MainActivity) target, Uri.parse((String) data));
        }
    }
}
