/*
 * The splash screen on API 31 and up, where the system draws the splash from the activity's
 * theme; the theme switch and the keep-on-screen hold are those of SplashScreen.
 */
package splash;

import android.app.Activity;

public final class Api31SplashScreen extends SplashScreen {
    public Api31SplashScreen(Activity activity) {
        super(activity);
    }
}
