/*
 * A launcher made by BaseActivity.registerForResult. launch starts its contract with the given
 * input under its own request code, by which BaseActivity hands the answer back to callback.
 */
package base;

import android.app.Activity;

public final class ActivityResultLauncher {
    public final Activity activity;
    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;
    public final int requestCode;

    public ActivityResultLauncher(Activity activity, ActivityResultCallback callback,
                                  ActivityResultContract contract, int requestCode) {
        this.activity = activity;
        this.callback = callback;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public void launch(Object input) {
        if (contract.kind == 2) {
            activity.requestPermissions(new String[]{(String) input}, requestCode);
        } else {
            activity.startActivityForResult(contract.createIntent(input), requestCode);
        }
    }
}
