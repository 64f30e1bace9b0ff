/*
 * Builds an AlertDialog from the DialogParams its caller fills in.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilder {
    public final Context context;
    /**
     * Callers fill these fields before create(), and each create() reads them again, so later
     * changes reach the next dialog.
     */
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog create() {
        // Every field is passed as it stands, null included; create() returns the dialog without
        // showing it.
        return new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setView(params.view)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(params.negativeText, params.negativeListener)
                .setOnCancelListener(params.cancelListener)
                .create();
    }
}
