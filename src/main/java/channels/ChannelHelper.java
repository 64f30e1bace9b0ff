/*
 * The "orders" notification channel (API 26 and up): findChannel looks it up, init sets the
 * importance new channels get, and createChannel makes it under the given name.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelHelper {
    public static final String ID = "orders";
    public static int importance = NotificationManager.IMPORTANCE_DEFAULT;

    public static NotificationChannel findChannel(NotificationManager nm) {
        return nm.getNotificationChannel(ID);
    }

    /** New orders are urgent: they sound and peek on screen. */
    public static void init() {
        importance = NotificationManager.IMPORTANCE_HIGH;
    }

    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel(ID, name, importance);
    }
}
