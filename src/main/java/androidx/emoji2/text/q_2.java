/*
 * Two roles. As MainActivity's splash screen (q_2(Activity)): a() moves the activity from its
 * splash theme to the application's theme before super.onCreate, and f keeps the first frame from
 * drawing, so the splash stays up, while the condition's c() holds. As a notification's big-text
 * style (q_2()): b is the expanded text.
 */
package androidx.emoji2.text;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import x.d_2;

public class q_2 implements ViewTreeObserver.OnPreDrawListener {
    public final Activity activity;
    public CharSequence b;
    public d_2 keepOnScreen;
    public View content;

    public q_2() {
        this(null);
    }

    public q_2(Activity activity) {
        this.activity = activity;
    }

    public void a() {
        activity.setTheme(activity.getApplicationInfo().theme);
    }

    public void f(d_2 condition) {
        keepOnScreen = condition;
        content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (keepOnScreen.c()) return false;
        content.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
