/*
 * Dumps the in-memory record types and entries held by RecordTypeManager and EntryManager into one
 * CSV file in the app's files directory. All type rows are written before any entry row, so each
 * entry's type name refers to a row Importer has already read.
 */
package happy.hacking;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Writes the current user's record types and entries to backup.csv, in the rows Importer reads. */
public class BackupScheduler {
    static final String FILE_NAME = "backup.csv";

    /** Posts one backup to the main thread. */
    public void schedule() {
        // The backup runs on a later turn of the main thread, not inside this call.
        new Handler(Looper.getMainLooper()).post(BackupScheduler::backup);
    }

    private static void backup() {
        DataSource data = App.instance.dataSource;
        // FileWriter replaces any earlier backup file, and try-with-resources flushes and closes
        // it even when a write throws.
        try (CSVPrinter out = new CSVPrinter(new FileWriter(new File(App.instance.getFilesDir(), FILE_NAME)), CSVFormat.DEFAULT)) {
            for (RecordType t : RecordTypeManager.Holder.INSTANCE.recordTypes) {
                out.printRecord("type", t.name, t.color, t.enabledByDefault, t.valuable, t.chartType, t.minValue, t.maxValue, t.precision, t.divisions);
            }
            for (Entry e : EntryManager.Holder.INSTANCE.entries) {
                List<String> tagNames = new ArrayList<>();
                for (Tag tag : e.tags) tagNames.add(tag.getName());
                // Entries keep only a type id, so the name is looked up through the data source.
                // Tag names are joined with ; because Importer splits on it.
                out.printRecord("entry", e.time, data.getRecordTypeById(e.typeId).name, e.value, e.firstDayOfPeriod, e.description, String.join(";", tagNames));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
