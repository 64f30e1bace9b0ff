/*
 * Installs a window insets listener on a view and asks for the insets to be dispatched again.
 */
package windowinsets;

import android.view.View;

public final class InsetsHelper {
    public static void setInsetsListener(View view, PaddingInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
        view.requestApplyInsets();
    }
}
