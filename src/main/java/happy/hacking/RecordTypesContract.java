/*
 * Gives the record_types table URI.
 */
package happy.hacking;

import android.net.Uri;

public final class RecordTypesContract {
    public static final Uri CONTENT_URI = DataProvider.uri("record_types");
}
