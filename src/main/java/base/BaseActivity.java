/*
 * Base of the app's activities. registerForResult hands out launchers whose request code is their
 * place in launchers, and onActivityResult / onRequestPermissionsResult pass each answer to that
 * launcher's callback. Back presses go to the callback given to getBackDispatcher().addCallback,
 * or behave as usual when there is none.
 */
package base;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class BaseActivity extends AppActivity {
    public final ArrayList<ActivityResultLauncher> launchers = new ArrayList<>();
    public Runnable backCallback;

    public final ActivityResultLauncher registerForResult(ActivityResultCallback callback,
                                                         ActivityResultContract contract) {
        ActivityResultLauncher launcher = new ActivityResultLauncher(this, callback, contract, launchers.size());
        launchers.add(launcher);
        return launcher;
    }

    public final BaseActivity getBackDispatcher() {
        return this;
    }

    public final void addCallback(Object owner, Runnable callback) {
        backCallback = callback;
    }

    @Override
    public void onBackPressed() {
        if (backCallback != null) {
            backCallback.run();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode < 0 || requestCode >= launchers.size()) return;
        ActivityResultLauncher launcher = launchers.get(requestCode);
        launcher.callback.onActivityResult(launcher.contract.parseResult(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode < 0 || requestCode >= launchers.size()) return;
        launchers.get(requestCode).callback.onActivityResult(
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
