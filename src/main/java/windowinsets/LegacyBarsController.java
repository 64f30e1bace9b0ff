/*
 * System bars below API 26, which have no light navigation bar: dark status icons (API 23 and
 * up) and sticky immersive behaviour.
 */
package windowinsets;

import android.view.View;
import android.view.Window;

import compat.PlatformSupport;

public final class LegacyBarsController extends PlatformSupport {
    public final Window window;

    public LegacyBarsController(Window window) {
        this.window = window;
    }

    @Override
    public void configureSystemBars() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void configureBarsBehavior() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
