/*
 * Serves one SQLite database through content URIs. The first path segment names the table, and an
 * optional second segment is a row id that becomes an extra _id=? test. query, update and delete
 * all pass through table, where and args, so a row URI and a caller's selection combine the same
 * way in each. insert appends the new row id to the URI it was given. The nested Database helper
 * creates every table the first time the file is opened.
 */
package happy.hacking;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's storage. content://happy.hacking.data/TABLE stands for all rows of a table and
 * .../TABLE/ID for one row; the selection given narrows either.
 */
public class DataProvider extends ContentProvider {
    /**
     * Every contract URI is built from this authority through uri.
     */
    static final String AUTHORITY = "happy.hacking.data";

    private Database database;

    /**
     * uri("entries") gives the all-rows form, with entries as its only path segment.
     */
    static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        // The helper opens the file only on the first getReadableDatabase or getWritableDatabase
        // call, so this stays cheap.
        database = new Database(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no sort order given, rows come in _id order, which with AUTOINCREMENT is the order
        // they were inserted.
        return database.getReadableDatabase().query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder == null ? "_id" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on failure instead of returning -1, so the appended id is always a
        // real row. Pass a table URI here, since a row URI would get a second id segment.
        return ContentUris.withAppendedId(uri, database.getWritableDatabase().insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of changed rows. A row URI limits the change to that id even when the
        // selection is null.
        return database.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed. With a table URI and a null selection, every row of
        // the table goes.
        return database.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        // The first segment is used directly as the table name, and a URI with no path segments
        // throws here.
        return uri.getPathSegments().get(0);
    }

    private static boolean isRow(Uri uri) {
        // Any second segment marks a row URI. Only the last segment is read as the id, by args.
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) return selection;
        // Example: row 5 with selection user_id=? becomes _id=? AND (user_id=?). The parentheses
        // keep an OR in the caller's selection from widening past the id test.
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) return selectionArgs;
        List<String> args = new ArrayList<>();
        // The id must come first because _id=? is the first placeholder in the clause built by
        // where. For example, args [3] on row 5 become [5, 3].
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    /** The schema: booleans are stored as 0 and 1, times as milliseconds since 1970. */
    static class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // Opens data.db at version 1, and onCreate runs only when that file does not exist
            // yet.
            super(context, "data.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every table gets an auto-numbered _id key, which row URIs and the default sort rely
            // on.
            String id = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
            db.execSQL("CREATE TABLE users (" + id + "name TEXT, birth_date INTEGER, cycle_length INTEGER, period_length INTEGER, luteal_length INTEGER, options INTEGER)");
            db.execSQL("CREATE TABLE record_types (" + id + "user_id INTEGER, name TEXT, color INTEGER, visible INTEGER, enabled_by_default INTEGER, valuable INTEGER, chart_type INTEGER, min_value INTEGER, max_value INTEGER, precision INTEGER, divisions INTEGER)");
            db.execSQL("CREATE TABLE tags (" + id + "tag_name TEXT, user_id INTEGER)");
            // An entry's time lives in the hour column, as EntryManager.toContentValues writes it.
            db.execSQL("CREATE TABLE entries (" + id + "user_id INTEGER, type_id INTEGER, value REAL, hour INTEGER, description TEXT, first_day_of_period INTEGER)");
            // Links entries to tags, with measurement_id holding the entry's _id.
            db.execSQL("CREATE TABLE entry_tags (" + id + "measurement_id INTEGER, tag_id INTEGER)");
            // No column here holds recordTypesEnabled, so FilterManager.loadFilters passes true
            // for it.
            db.execSQL("CREATE TABLE filters (" + id + "user_id INTEGER, name TEXT, from_date INTEGER, to_date INTEGER, from_date_enabled INTEGER, to_date_enabled INTEGER, from_time INTEGER, to_time INTEGER, from_time_enabled INTEGER, to_time_enabled INTEGER, last_days INTEGER, last_days_enabled INTEGER, tags_enabled INTEGER, allow_untagged INTEGER, require_all_tags INTEGER)");
            // Link rows that tie a filter's _id to each of its tags.
            db.execSQL("CREATE TABLE filter_tags (" + id + "filter_id INTEGER, tag_id INTEGER)");
            // Link rows that tie a filter's _id to each of its record types.
            db.execSQL("CREATE TABLE filter_record_types (" + id + "filter_id INTEGER, record_type_id INTEGER)");
            // day and time are the two millisecond values that DateUtils.at joins when a
            // reminder's alarm is set.
            db.execSQL("CREATE TABLE reminders (" + id + "user_id INTEGER, type INTEGER, day INTEGER, time INTEGER, note TEXT, enabled INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
