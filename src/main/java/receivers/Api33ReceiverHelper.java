/*
 * Registers a receiver on API 33 and up, where flags must say whether it is exported
 * (2, Context.RECEIVER_EXPORTED, for broadcasts that come from the system).
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public final class Api33ReceiverHelper {
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                String permission, Handler handler, int flags) {
        context.registerReceiver(receiver, filter, permission, handler, flags);
    }
}
