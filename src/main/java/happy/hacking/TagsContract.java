/*
 * Holds the content URI DataProvider.uri gives for "tags".
 */
package happy.hacking;

import android.net.Uri;

public final class TagsContract {
    public static final Uri CONTENT_URI = DataProvider.uri("tags");
}
