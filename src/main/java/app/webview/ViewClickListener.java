/*
 * Click handler whose action depends on kind: 0 calls MainActivity.retry, and any other kind
 * finishes a PreviewActivity. Each branch casts target, so the activity passed must match the
 * kind.
 */
package app.webview;

import android.view.View;

import base.AppActivity;

import com.lannezo.app.MainActivity;
import com.lannezo.app.PreviewActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final AppActivity target;

    public ViewClickListener(AppActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ((MainActivity) target).retry();
                break;

            default:
                ((PreviewActivity) target).finish();
        }
    }
}
