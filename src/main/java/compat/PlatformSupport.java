/*
 * Static platform helpers, and the abstract type of the system bar controllers in windowinsets
 * (one per API tier), which set the bars' look and behaviour on the window they hold.
 */
package compat;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.Window;

public abstract class PlatformSupport {

    /** Lets the content draw behind transparent status and navigation bars. */
    public static void enableEdgeToEdge(Window window) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /** 0 (PackageManager.PERMISSION_GRANTED) when this app holds the permission. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public abstract void configureSystemBars();

    public abstract void configureBarsBehavior();
}
