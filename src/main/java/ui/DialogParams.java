/*
 * What a DialogBuilder's dialog shows: texts, an optional view, and the button and cancel
 * listeners.
 */
package ui;

import android.content.DialogInterface;
import android.view.View;

public final class DialogParams {
    public CharSequence title;
    public CharSequence message;
    public View view;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;
}
