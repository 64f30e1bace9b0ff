/*
 * System bars on API 26 to 29: dark status and navigation icons through the decor view's flags,
 * and sticky immersive behaviour.
 */
package windowinsets;

import android.view.View;
import android.view.Window;

import compat.PlatformSupport;

public final class Api26BarsController extends PlatformSupport {
    public final Window window;

    public Api26BarsController(Window window) {
        this.window = window;
    }

    @Override
    public void configureSystemBars() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    @Override
    public void configureBarsBehavior() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
