/*
 * Posts a built notification through the system NotificationManager.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationPoster {
    /**
     * Used only to look up the NotificationManager on each post.
     */
    public final Context context;

    public NotificationPoster(Context context) {
        this.context = context;
    }

    /**
     * Posting again with the same id replaces the notification already shown under that id.
     */
    public void post(int id, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
