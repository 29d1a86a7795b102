/*
 * Robolectric run that starts the app and prints the current user and every record type from its
 * DataSource. It asserts nothing, so it fails only if startup or these calls throw.
 */
package happy.hacking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start example: Robolectric starts App from the manifest, and this prints what it loaded. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        DataSource data = App.instance.dataSource;
        User user = data.getCurrentUser();
        System.out.println("Current user: " + user.name + " (id " + user.id + ")");
        for (RecordType type : data.getRecordTypes()) {
            System.out.println("Record type: " + type.name + " (id " + type.id + ")");
        }
    }
}
