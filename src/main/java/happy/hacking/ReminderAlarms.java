/*
 * Builds the same broadcast PendingIntent for a reminder on every call, keyed by the reminder id
 * as request code. A later call for that reminder therefore replaces or cancels the alarm set by
 * an earlier one.
 */
package happy.hacking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Keeps each reminder's alarm as its state says: set while it is enabled, cancelled when not. */
public final class ReminderAlarms {
    static final String EXTRA_ID = "id";
    static final String EXTRA_NOTE = "note";

    public static void update(Context context, Reminder reminder) {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        Intent intent = new Intent(context, ReminderReceiver.class)
                .putExtra(EXTRA_ID, reminder.id)
                .putExtra(EXTRA_NOTE, reminder.note);
        // FLAG_UPDATE_CURRENT puts the new note into an existing intent. The id is cast to int, so
        // ids differing by a multiple of 2^32 share one alarm.
        PendingIntent alarm = PendingIntent.getBroadcast(context, (int) reminder.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (reminder.enabled) {
            // set may deliver later than asked, and a time already past fires soon.
            alarms.set(AlarmManager.RTC_WAKEUP, DateUtils.at(reminder.day, reminder.time).getTimeInMillis(), alarm);
        } else {
            alarms.cancel(alarm);
        }
    }
}
