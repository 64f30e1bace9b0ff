/*
 * Describes a notification through public fields; build() turns them into the Notification that
 * NotificationPoster posts. The small icon, time and flags come from the notification field.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

public final class NotificationBuilder {
    public Context context;
    /**
     * Must be set before build(), which reads only its icon, when and flags; if it is null,
     * build() throws a NullPointerException.
     */
    public Notification notification;
    /**
     * Read only on API 26 and up, where the builder is created for this channel; older builders
     * take no channel.
     */
    public String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    public int color;
    public boolean showWhen;
    public boolean allowContextualActions;
    public ArrayList actions;
    public ArrayList invisibleActions;
    public ArrayList personList;
    public ArrayList people;
    public Notification.Style style;

    public void setStyle(Notification.Style style) {
        this.style = style;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Auto-cancel is on only if the FLAG_AUTO_CANCEL bit (0x10) is set in notification.flags;
        // for example, flags 0x12 gives true and flags 0x02 gives false.
        builder.setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setShowWhen(showWhen)
                .setColor(color)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // This setter exists only from API 29, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 29) builder.setAllowSystemGeneratedContextualActions(allowContextualActions);
        // With no style set, the builder keeps its default layout.
        if (style != null) builder.setStyle(style);
        return builder.build();
    }
}
