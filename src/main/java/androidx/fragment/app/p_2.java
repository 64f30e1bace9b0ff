/*
 * A launcher's contract chosen by kind: 2 requests one runtime permission (String in, Boolean
 * granted out), 3 starts an activity for its result (Intent in, b_2 out), and 4 takes a picture
 * into the given Uri (Boolean success out).
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.b_2;

public final class p_2 {
    public final int kind;

    public p_2(int kind) {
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
        return new b_2(resultCode, data);
    }
}
