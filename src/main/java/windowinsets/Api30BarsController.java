/*
 * System bars on API 30 and up: dark icons on the light page, and bars that come back with a
 * swipe.
 */
package windowinsets;

import android.view.Window;
import android.view.WindowInsetsController;

import compat.PlatformSupport;

public final class Api30BarsController extends PlatformSupport {
    public final Window window;

    public Api30BarsController(Window window) {
        this.window = window;
    }

    @Override
    public void configureSystemBars() {
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        window.getInsetsController().setSystemBarsAppearance(light, light);
    }

    @Override
    public void configureBarsBehavior() {
        window.getInsetsController().setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
