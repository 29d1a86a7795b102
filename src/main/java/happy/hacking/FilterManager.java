/*
 * One shared instance, reached through Holder, keeps the current user's saved filters. A filter's
 * own fields live in the filters table, while its tags and record types live in two link tables
 * keyed by filter_id. Deletes remove link rows before the filters rows, because OF_USER finds
 * links through filters. loadFilters returns a fresh list and reads no links, and the insert
 * helpers write links for a filter that already has its stored id.
 */
package happy.hacking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/** The current user's saved filters; their tags and record types are stored as link rows. */
public class FilterManager {
    static class Holder {
        static final FilterManager INSTANCE = new FilterManager();
    }

    /**
     * Selects link rows whose filter belongs to a user, with the single ? taking the user id. The
     * filters rows must still exist when it runs.
     */
    private static final String OF_USER = "filter_id IN (SELECT _id FROM filters WHERE user_id=?)";

    public ArrayList<Filter> filters = new ArrayList<>();

    /**
     * Loads the user's filters without their links. No column holds recordTypesEnabled, so it is
     * set: a filter whose record type list stays null skips that test.
     */
    public static ArrayList<Filter> loadFilters(Context context, UserIdentity user) {
        ArrayList<Filter> filters = new ArrayList<>();
        // Returns a fresh list and leaves Holder.INSTANCE.filters unchanged.
        Cursor cur = context.getContentResolver().query(FiltersContract.CONTENT_URI, null, "user_id=?", new String[]{String.valueOf(user.id)}, null);
        while (cur.moveToNext()) {
            filters.add(new Filter(cur.getLong(cur.getColumnIndexOrThrow("_id")), cur.getLong(cur.getColumnIndexOrThrow("user_id")),
                    cur.getLong(cur.getColumnIndexOrThrow("from_date")), cur.getLong(cur.getColumnIndexOrThrow("to_date")),
                    flag(cur, "from_date_enabled"), flag(cur, "to_date_enabled"),
                    cur.getLong(cur.getColumnIndexOrThrow("from_time")), cur.getLong(cur.getColumnIndexOrThrow("to_time")),
                    flag(cur, "from_time_enabled"), flag(cur, "to_time_enabled"),
                    cur.getInt(cur.getColumnIndexOrThrow("last_days")), flag(cur, "last_days_enabled"),
                    flag(cur, "tags_enabled"), flag(cur, "allow_untagged"), true, flag(cur, "require_all_tags"),
                    cur.getString(cur.getColumnIndexOrThrow("name"))));
        }
        cur.close();
        return filters;
    }

    private static boolean flag(Cursor cur, String column) {
        // Any nonzero stored value reads as true.
        return BooleanConverter.fromInt(cur.getInt(cur.getColumnIndexOrThrow(column)));
    }

    public void deleteUserFilters(Context context, UserIdentity user) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = {String.valueOf(user.id)};
        // Both link deletes must precede the filters delete, because OF_USER finds links through
        // the filters rows.
        resolver.delete(FilterTagsContract.CONTENT_URI, OF_USER, args);
        resolver.delete(FilterRecordTypesContract.CONTENT_URI, OF_USER, args);
        resolver.delete(FiltersContract.CONTENT_URI, "user_id=?", args);
        // Keeps the in-memory list in step with the stored rows.
        filters.removeIf(filter -> filter.userId == user.id);
    }

    /** Unlinks the record type from the user's filters, stored and in memory. */
    public static void deleteRecordTypeLinks(Context context, RecordType recordType, UserIdentity user) {
        // Arguments bind in order: the record type id fills the first ? and the user id fills the
        // one inside OF_USER.
        context.getContentResolver().delete(FilterRecordTypesContract.CONTENT_URI, "record_type_id=? AND " + OF_USER,
                new String[]{String.valueOf(recordType.id), String.valueOf(user.id)});
        for (Filter filter : Holder.INSTANCE.filters) {
            // remove uses RecordType.equals, which compares ids, so any object with the same id
            // matches. Only the first match is removed.
            if (filter.userId == user.id && filter.recordTypes != null) filter.recordTypes.remove(recordType);
        }
    }

    /**
     * Only inserts links, never removes existing ones, and filter.id must already be the stored
     * row id. A null list adds nothing.
     */
    public static void insertTagLinks(Filter filter, ContentResolver resolver) {
        if (filter.tags == null) return;
        for (Tag tag : filter.tags) {
            ContentValues values = new ContentValues();
            values.put("filter_id", filter.id);
            values.put("tag_id", tag.getId());
            resolver.insert(FilterTagsContract.CONTENT_URI, values);
        }
    }

    /**
     * Same as insertTagLinks, but writes to the record type link table.
     */
    public static void insertRecordTypeLinks(Filter filter, ContentResolver resolver) {
        if (filter.recordTypes == null) return;
        for (RecordType recordType : filter.recordTypes) {
            ContentValues values = new ContentValues();
            values.put("filter_id", filter.id);
            values.put("record_type_id", recordType.id);
            resolver.insert(FilterRecordTypesContract.CONTENT_URI, values);
        }
    }

    /**
     * The row holds neither an id nor recordTypesEnabled, and each boolean is stored as 1 or 0.
     */
    public static ContentValues toContentValues(String name, long fromDate, long toDate, boolean fromDateEnabled, boolean toDateEnabled, long fromTime, long toTime, boolean fromTimeEnabled, boolean toTimeEnabled, int lastDays, boolean lastDaysEnabled, long userId, boolean tagsEnabled, boolean allowUntagged, boolean requireAllTags) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("from_date", fromDate);
        values.put("to_date", toDate);
        values.put("from_date_enabled", fromDateEnabled);
        values.put("to_date_enabled", toDateEnabled);
        values.put("from_time", fromTime);
        values.put("to_time", toTime);
        values.put("from_time_enabled", fromTimeEnabled);
        values.put("to_time_enabled", toTimeEnabled);
        values.put("last_days", lastDays);
        values.put("last_days_enabled", lastDaysEnabled);
        values.put("user_id", userId);
        values.put("tags_enabled", tagsEnabled);
        values.put("allow_untagged", allowUntagged);
        values.put("require_all_tags", requireAllTags);
        return values;
    }
}
