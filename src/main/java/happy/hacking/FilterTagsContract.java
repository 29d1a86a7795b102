/*
 * Gives the link table that ties filters to tags by their ids.
 */
package happy.hacking;

import android.net.Uri;

public final class FilterTagsContract {
    public static final Uri CONTENT_URI = DataProvider.uri("filter_tags");
    public static final String[] PROJECTION = {"_id", "filter_id", "tag_id"};
}
