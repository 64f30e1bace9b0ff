/*
 * A launcher's contract chosen by kind: 2 requests one runtime permission (String in, Boolean
 * granted out), 3 starts an activity for its result (Intent in, ActivityResult out), and 4 takes a
 * picture into the given Uri (Boolean success out).
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public final class ActivityResultContract {
    public final int kind;

    public ActivityResultContract(int kind) {
        this.kind = kind;
    }

    public Intent createIntent(Object input) {
        if (kind == 4) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, (Uri) input);
        }
        return (Intent) input;
    }

    public Object parseResult(int resultCode, Intent data) {
        if (kind == 4) return resultCode == Activity.RESULT_OK;
        return new ActivityResult(resultCode, data);
    }
}
