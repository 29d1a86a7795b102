/*
 * Gives the filters table URI, with no fixed column list.
 */
package happy.hacking;

import android.net.Uri;

public final class FiltersContract {
    public static final Uri CONTENT_URI = DataProvider.uri("filters");
}
