/*
 * Holds the content URI DataProvider.uri gives for "reminders".
 */
package happy.hacking;

import android.net.Uri;

public final class RemindersContract {
    public static final Uri CONTENT_URI = DataProvider.uri("reminders");
}
