/*
 * Gives the link table that ties filters to record types by their ids.
 */
package happy.hacking;

import android.net.Uri;

public final class FilterRecordTypesContract {
    public static final Uri CONTENT_URI = DataProvider.uri("filter_record_types");
    public static final String[] PROJECTION = {"_id", "filter_id", "record_type_id"};
}
