/*
 * Holds one reminders row without its user id. day and time are milliseconds, and DateUtils.at
 * takes the date from day and the clock time from time.
 */
package happy.hacking;

/** A reminder: its alarm rings on day's date at time's time of day while it is enabled. */
public class Reminder {
    public long id;
    public long day;
    public long time;
    public int type;
    public String note;
    public boolean enabled;

    public Reminder(long id, long day, long time, int type, String note, boolean enabled) {
        this.id = id;
        this.day = day;
        this.time = time;
        this.type = type;
        this.note = note;
        this.enabled = enabled;
    }
}
