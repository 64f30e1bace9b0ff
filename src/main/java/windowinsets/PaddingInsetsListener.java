/*
 * Pads a root view by the system bars' insets, so that edge-to-edge content stays clear of them.
 * kind names the screen: 2 MainActivity, 3 PreviewActivity; both are padded alike.
 */
package windowinsets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int kind;

    public PaddingInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 30) {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } else {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
