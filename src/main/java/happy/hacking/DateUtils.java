/*
 * Builds a Calendar from the date of one millisecond time and the clock time of another, both read
 * in the default time zone. The Entry helpers and ReminderAlarms rely on it.
 */
package happy.hacking;

import java.util.Calendar;

/** Joins a day and a time of day, in the default time zone. */
public final class DateUtils {
    /** The day of {@code day} at the time of day of {@code time}. */
    public static Calendar at(long day, long time) {
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(time);
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(day);
        // Only hour, minute, second and millisecond are copied, so year, month and day stay those
        // of day. For example, midnight of one date with time at 07:30 of another gives the first
        // date at 07:30.
        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
            result.set(field, clock.get(field));
        }
        return result;
    }

    public static Calendar withTimeOfDay(Entry entry, long time) {
        return at(entry.time, time);
    }

    public static Calendar withDate(Entry entry, long date) {
        return at(date, entry.time);
    }
}
