/*
 * Registers a receiver with flags on API 26 to 32.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public final class Api26ReceiverHelper {
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                String permission, Handler handler, int flags) {
        // This registerReceiver overload, which takes flags, exists only from API 26; every
        // argument is passed through unchanged.
        context.registerReceiver(receiver, filter, permission, handler, flags);
    }
}
