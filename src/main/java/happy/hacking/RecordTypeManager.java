/*
 * One shared instance, reached through Holder, keeps the current user's record types.
 * loadRecordTypes reads a user's rows into a new list without touching that instance.
 * addRecordType stores a row, then appends a matching object carrying the id the provider
 * returned. toContentValues builds the row that the add path writes.
 */
package happy.hacking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/** The current user's record types. */
public class RecordTypeManager {
    static class Holder {
        static final RecordTypeManager INSTANCE = new RecordTypeManager();
    }

    public ArrayList<RecordType> recordTypes = new ArrayList<>();

    /**
     * Rows come in _id order, since the provider sorts by it when the sort order is null.
     */
    public static ArrayList<RecordType> loadRecordTypes(Context context, UserIdentity user) {
        ArrayList<RecordType> types = new ArrayList<>();
        Cursor cur = context.getContentResolver().query(RecordTypesContract.CONTENT_URI, null, "user_id=?", new String[]{String.valueOf(user.id)}, null);
        while (cur.moveToNext()) {
            types.add(new RecordType(cur.getLong(cur.getColumnIndexOrThrow("_id")), cur.getLong(cur.getColumnIndexOrThrow("user_id")),
                    cur.getString(cur.getColumnIndexOrThrow("name")), cur.getInt(cur.getColumnIndexOrThrow("color")),
                    BooleanConverter.fromInt(cur.getInt(cur.getColumnIndexOrThrow("visible"))), BooleanConverter.fromInt(cur.getInt(cur.getColumnIndexOrThrow("enabled_by_default"))),
                    BooleanConverter.fromInt(cur.getInt(cur.getColumnIndexOrThrow("valuable"))), cur.getInt(cur.getColumnIndexOrThrow("chart_type")),
                    cur.getInt(cur.getColumnIndexOrThrow("min_value")), cur.getInt(cur.getColumnIndexOrThrow("max_value")),
                    cur.getInt(cur.getColumnIndexOrThrow("precision")), cur.getInt(cur.getColumnIndexOrThrow("divisions"))));
        }
        // Closed once every row has been read.
        cur.close();
        return types;
    }

    /** Stores a visible record type for the user and adds it to recordTypes. */
    public void addRecordType(Context context, UserIdentity user, String name, int color, boolean enabledByDefault, boolean valuable, int chartType, int minValue, int maxValue, int precision, int divisions) {
        // The returned URI ends in the new row's id.
        Uri uri = context.getContentResolver().insert(RecordTypesContract.CONTENT_URI, toContentValues(user.id, name, color, true, enabledByDefault, valuable, chartType, minValue, maxValue, precision, divisions));
        // The id is parsed from the last path segment, so object and row share it. If the insert
        // throws, the list is left unchanged.
        recordTypes.add(new RecordType(Long.parseLong(uri.getLastPathSegment()), user.id, name, color, true, enabledByDefault, valuable, chartType, minValue, maxValue, precision, divisions));
    }

    /**
     * Column names must match the record_types schema, and each boolean is stored as 1 or 0.
     */
    public static ContentValues toContentValues(long userId, String name, int color, boolean visible, boolean enabledByDefault, boolean valuable, int chartType, int minValue, int maxValue, int precision, int divisions) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("name", name);
        values.put("color", color);
        values.put("visible", visible);
        values.put("enabled_by_default", enabledByDefault);
        values.put("valuable", valuable);
        values.put("chart_type", chartType);
        values.put("min_value", minValue);
        values.put("max_value", maxValue);
        values.put("precision", precision);
        values.put("divisions", divisions);
        return values;
    }
}
