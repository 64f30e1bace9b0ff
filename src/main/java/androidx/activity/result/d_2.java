/*
 * A launcher made by BaseActivity.registerForResult. Z starts its contract with the given input
 * under its own request code, by which BaseActivity hands the answer back to callback.
 */
package androidx.activity.result;

import android.app.Activity;

import androidx.fragment.app.p_2;

public final class d_2 {
    public final Activity activity;
    public final c callback;
    public final p_2 contract;
    public final int requestCode;

    public d_2(Activity activity, c callback, p_2 contract, int requestCode) {
        this.activity = activity;
        this.callback = callback;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public void Z(Object input) {
        if (contract.kind == 2) {
            activity.requestPermissions(new String[]{(String) input}, requestCode);
        } else {
            activity.startActivityForResult(contract.createIntent(input), requestCode);
        }
    }
}
