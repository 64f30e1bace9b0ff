/*
 * The splash screen on API 31 and up, where the system draws the splash from the activity's
 * theme; the theme switch and the keep-on-screen hold are those of q_2.
 */
package splash;

import android.app.Activity;

import androidx.emoji2.text.q_2;

public final class Api31SplashScreen extends q_2 {
    public Api31SplashScreen(Activity activity) {
        super(activity);
    }
}
