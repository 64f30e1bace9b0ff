/*
 * MainActivity's splash screen. install() moves the activity from its splash theme to the
 * application's theme before super.onCreate, and setKeepOnScreenCondition keeps the first frame
 * from drawing, so the splash stays up, while the condition holds.
 */
package splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class SplashScreen implements ViewTreeObserver.OnPreDrawListener {
    public final Activity activity;
    public KeepOnScreenCondition keepOnScreen;
    public View content;

    public SplashScreen(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        activity.setTheme(activity.getApplicationInfo().theme);
    }

    public void setKeepOnScreenCondition(KeepOnScreenCondition condition) {
        keepOnScreen = condition;
        content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (keepOnScreen.shouldKeepOnScreen()) return false;
        content.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
