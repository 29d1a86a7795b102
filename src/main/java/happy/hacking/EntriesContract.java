/*
 * Gives the entries table URI and its column list, with the entry time stored in hour.
 */
package happy.hacking;

import android.net.Uri;

public final class EntriesContract {
    public static final Uri CONTENT_URI = DataProvider.uri("entries");
    public static final String[] PROJECTION = {"_id", "user_id", "type_id", "value", "hour", "description", "first_day_of_period"};
}
