/*
 * Keeps the list of users and which user is current. The users come from the users content
 * provider, and the current user's id is saved in private shared preferences named "users". load
 * must run before anything reads currentUser: it rebuilds the list, inserts a default user when
 * the table is empty, and picks the remembered user or else the first one. addUser inserts a row
 * and appends the new User to the list. setCurrentUser sets the field and saves the id for the
 * next load. fromCursor and toContentValues map between rows and User using the same column names.
 */
package happy.hacking;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.szyk.ovulation.menstruation.fertility.calendar.R;

import java.util.ArrayList;

/** The users, and which of them is current; the current one is remembered across starts. */
public class UserManager {
    /**
     * Holder idiom: INSTANCE is created on first use of Holder, giving one UserManager per
     * process.
     */
    static class Holder {
        static final UserManager INSTANCE = new UserManager();
    }

    private static final String CURRENT_USER_ID = "current_user_id";

    public ArrayList<User> users = new ArrayList<>();
    public User currentUser;

    /** Loads the users, making the default one when there is none, and the remembered current user. */
    public void load(Context context) {
        // A new list is started on every call, so loading again never adds to users read earlier.
        users = new ArrayList<>();
        Cursor cur = context.getContentResolver().query(UsersContract.CONTENT_URI, UsersContract.PROJECTION, null, null, null);
        while (cur.moveToNext()) users.add(fromCursor(cur));
        cur.close();
        // On an empty table a default user is made with the current time as birth date and lengths
        // 28, 4 and 13. It is appended before the current user is chosen, so users.get(0) below
        // always has an element.
        if (users.isEmpty())
            addUser(context, context.getString(R.string.defaultUserName), System.currentTimeMillis(), 28, 4, 13);
        // The value is -1 when nothing was saved. Then no user matches, and the first user stays
        // current; a saved id with no matching user behaves the same way.
        long currentId = preferences(context).getLong(CURRENT_USER_ID, -1);
        currentUser = users.get(0);
        for (User user : users) {
            if (user.id == currentId) currentUser = user;
        }
    }

    public User addUser(Context context, String name, long birthDate, int cycleLength, int periodLength, int lutealLength) {
        Uri uri = context.getContentResolver().insert(UsersContract.CONTENT_URI, toContentValues(name, birthDate, cycleLength, periodLength, lutealLength, 0));
        // The new row id is the last segment of the returned URI, so a URI ending "/3" gives id 3.
        // Options always start at 0.
        User user = new User(Long.parseLong(uri.getLastPathSegment()), name, birthDate, cycleLength, periodLength, lutealLength, 0);
        users.add(user);
        return user;
    }

    public void setCurrentUser(Context context, User user) {
        currentUser = user;
        // apply saves in the background, but the field is set first, so this process sees the new
        // current user at once.
        preferences(context).edit().putLong(CURRENT_USER_ID, user.id).apply();
    }

    public static User fromCursor(Cursor cur) {
        return new User(cur.getLong(cur.getColumnIndexOrThrow("_id")), cur.getString(cur.getColumnIndexOrThrow("name")),
                cur.getLong(cur.getColumnIndexOrThrow("birth_date")), cur.getInt(cur.getColumnIndexOrThrow("cycle_length")),
                cur.getInt(cur.getColumnIndexOrThrow("period_length")), cur.getInt(cur.getColumnIndexOrThrow("luteal_length")),
                cur.getInt(cur.getColumnIndexOrThrow("options")));
    }

    public static ContentValues toContentValues(String name, long birthDate, int cycleLength, int periodLength, int lutealLength, int options) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("birth_date", birthDate);
        values.put("cycle_length", cycleLength);
        values.put("period_length", periodLength);
        values.put("luteal_length", lutealLength);
        values.put("options", options);
        return values;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("users", Context.MODE_PRIVATE);
    }
}
