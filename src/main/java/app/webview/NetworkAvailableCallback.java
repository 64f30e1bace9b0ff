/*
 * When the system reports an available network, posts a task to MainActivity's mainHandler to run
 * 800 ms later, built from this callback with the value 7. Posting to the handler moves that work
 * off the connectivity callback thread.
 */
package app.webview;

import android.net.ConnectivityManager;
import android.net.Network;

import com.lannezo.app.MainActivity;

/** Posts a delayed action to the main handler when a network becomes available. */
public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkAvailableCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvailable(Network network) {
        activity.mainHandler.postDelayed(new CallbackTask(7, this), 800L);
    }
}
