/*
 * Turns a fired reminder alarm into a notification. onReceive registers the channel, builds a
 * notification whose text is the intent's note extra, and posts it under an id taken from the
 * intent's id extra. Tapping the notification dismisses it.
 */
package happy.hacking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.szyk.ovulation.menstruation.fertility.calendar.R;

/** Shows a reminder whose alarm fired. */
public class ReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The channel must exist before posting on Android 8 and later; creating it again with the
        // same id does not add a second channel.
        notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.reminders), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminders))
                .setContentText(intent.getStringExtra(ReminderAlarms.EXTRA_NOTE))
                .setAutoCancel(true)
                .build();
        // The long id is cast to int, and a missing extra gives 0; posting again under the same id
        // replaces the notification already shown.
        notifications.notify((int) intent.getLongExtra(ReminderAlarms.EXTRA_ID, 0), notification);
    }
}
