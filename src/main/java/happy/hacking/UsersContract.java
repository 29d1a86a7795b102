/*
 * Users content URI, plus the columns that UserManager.fromCursor reads by name.
 */
package happy.hacking;

import android.net.Uri;

public final class UsersContract {
    public static final Uri CONTENT_URI = DataProvider.uri("users");
    public static final String[] PROJECTION = {"_id", "name", "birth_date", "cycle_length", "period_length", "luteal_length", "options"};
}
