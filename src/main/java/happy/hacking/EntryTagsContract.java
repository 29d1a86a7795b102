/*
 * Gives the entry_tags link table URI, where measurement_id holds an entry id.
 */
package happy.hacking;

import android.net.Uri;

public final class EntryTagsContract {
    public static final Uri CONTENT_URI = DataProvider.uri("entry_tags");
    public static final String[] PROJECTION = {"_id", "measurement_id", "tag_id"};
}
