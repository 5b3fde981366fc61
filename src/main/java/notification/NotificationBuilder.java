/*
 * Callers fill the public fields and flags, then call build once channelId is set. build takes
 * only title, text, flags and defaults from the placeholder notification, and creates the channel
 * on first use with channelId as both id and name.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import ai.raltanor.R;

/**
 * Collects a notification's title, text, flags and channel; build() creates the channel when it
 * is missing and returns the notification.
 */
public final class NotificationBuilder {
    public final Context context;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public String channelId;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    /** Long texts are cut to 5120 characters. */
    public static CharSequence limitLength(CharSequence text) {
        // Null passes through; a 6000-character text comes back as its first 5120.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setFlags(int flag) {
        // Flags accumulate by OR; nothing here clears one.
        notification.flags |= flag;
    }

    public Notification build() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // An existing channel is reused unchanged, whatever importance it was created with.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    "reminder".equals(channelId) ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW));
        }
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .build();
        // OR keeps the flags Notification.Builder set and adds the collected ones; defaults are
        // replaced outright.
        built.flags |= notification.flags;
        built.defaults = notification.defaults;
        return built;
    }
}
