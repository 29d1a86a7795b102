/*
 * One shared instance, reached through Holder, keeps the current user's loaded entries and a
 * filtered list that starts null. The three delete methods funnel into one helper that removes
 * stored tag links, then stored entry rows, then the in-memory copies. The static helpers build
 * rows for the entries and entry_tags tables.
 */
package happy.hacking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.function.Predicate;

/** The current user's entries, and the part of them that applied filters leave. */
public class EntryManager {
    /**
     * INSTANCE is built when Holder is first touched, and class initialization makes that happen
     * exactly once.
     */
    static class Holder {
        static final EntryManager INSTANCE = new EntryManager();
    }

    public ArrayList<Entry> entries = new ArrayList<>();
    public ArrayList<Entry> filteredEntries;

    public void deleteUserEntries(Context context, UserIdentity user) {
        delete(context, "user_id", user.id, entry -> entry.userId == user.id);
    }

    public void deleteEntriesOfType(Context context, RecordType recordType) {
        delete(context, "type_id", recordType.id, entry -> entry.typeId == recordType.id);
    }

    public void deleteEntry(Context context, Entry entry) {
        delete(context, "_id", entry.id, e -> e.id == entry.id);
    }

    /** Deletes the entry rows whose column holds the value, their tag links, and their copies here. */
    private void delete(Context context, String column, long value, Predicate<Entry> inMemory) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = {String.valueOf(value)};
        // Tag links must go first, because their subquery finds entry ids through the entries
        // table. Once those rows are deleted it would match nothing and leave the links behind.
        resolver.delete(EntryTagsContract.CONTENT_URI, "measurement_id IN (SELECT _id FROM entries WHERE " + column + "=?)", args);
        resolver.delete(EntriesContract.CONTENT_URI, column + "=?", args);
        // The predicate must pick the same entries as the column test, or memory and database
        // drift apart.
        entries.removeIf(inMemory);
        // filteredEntries may still be null, and it is skipped then.
        if (filteredEntries != null) filteredEntries.removeIf(inMemory);
    }

    public static ContentValues toContentValues(long userId, String description, long time, double value, long typeId, boolean firstDayOfPeriod) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("description", description);
        // The time goes into the hour column.
        values.put("hour", time);
        values.put("value", value);
        values.put("type_id", typeId);
        // Stored as 1 or 0.
        values.put("first_day_of_period", firstDayOfPeriod);
        return values;
    }

    public static ContentValues toTagValues(Entry entry, Tag tag) {
        ContentValues values = new ContentValues();
        values.put("measurement_id", entry.id);
        values.put("tag_id", tag.getId());
        return values;
    }
}
