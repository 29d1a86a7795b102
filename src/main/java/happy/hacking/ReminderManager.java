/*
 * One shared instance, reached through Holder, keeps reminders. loadReminders appends a user's
 * stored rows to whatever list it is given. toContentValues builds a row owned by whichever user
 * UserManager holds as current when it runs.
 */
package happy.hacking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/** The current user's reminders. */
public class ReminderManager {
    static class Holder {
        static final ReminderManager INSTANCE = new ReminderManager();
    }

    public ArrayList<Reminder> reminders = new ArrayList<>();

    /** Adds the user's stored reminders to the list. */
    public static void loadReminders(Context context, UserIdentity user, ArrayList<Reminder> reminders) {
        Cursor cur = context.getContentResolver().query(RemindersContract.CONTENT_URI, null, "user_id=?", new String[]{String.valueOf(user.id)}, null);
        while (cur.moveToNext()) {
            reminders.add(new Reminder(cur.getLong(cur.getColumnIndexOrThrow("_id")), cur.getLong(cur.getColumnIndexOrThrow("day")),
                    cur.getLong(cur.getColumnIndexOrThrow("time")), cur.getInt(cur.getColumnIndexOrThrow("type")),
                    cur.getString(cur.getColumnIndexOrThrow("note")), BooleanConverter.fromInt(cur.getInt(cur.getColumnIndexOrThrow("enabled")))));
        }
        cur.close();
    }

    /** The row of a reminder of the current user. */
    public static ContentValues toContentValues(int type, long day, long time, String note, boolean enabled) {
        ContentValues values = new ContentValues();
        // The owner is read from UserManager at call time rather than passed in.
        values.put("user_id", UserManager.Holder.INSTANCE.currentUser.id);
        values.put("type", type);
        values.put("day", day);
        values.put("time", time);
        values.put("note", note);
        // Stored as 1 or 0.
        values.put("enabled", enabled);
        return values;
    }
}
