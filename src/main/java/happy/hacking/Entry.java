/*
 * Holds one entries row plus its tag list, and sorts by time alone, so two entries at the same
 * millisecond compare as 0.
 */
package happy.hacking;

import java.util.List;

/** One record of a day, ordered by its time. */
public class Entry implements Comparable<Entry> {
    public long id;
    public long userId;
    public long typeId;
    public double value;
    /**
     * Milliseconds since 1970, stored in the hour column.
     */
    public long time;
    public String description;
    public List<Tag> tags;
    public boolean firstDayOfPeriod;

    public Entry(long id, long userId, long typeId, double value, long time, String description, List<Tag> tags, boolean firstDayOfPeriod) {
        this.id = id;
        this.userId = userId;
        this.typeId = typeId;
        this.value = value;
        this.time = time;
        this.description = description;
        this.tags = tags;
        this.firstDayOfPeriod = firstDayOfPeriod;
    }

    @Override
    public int compareTo(Entry other) {
        // Uses Long.compare rather than subtraction, so far-apart times cannot overflow the int
        // result.
        return Long.compare(time, other.time);
    }
}
