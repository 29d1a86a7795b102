/*
 * Parses a UTF-8 stream in the default CSV format into lists of cell strings and hands them to
 * Importer.read, which builds the record types and entries.
 */
package happy.hacking;

import android.content.Context;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads the rows of a comma separated file. */
public class CsvImporter extends Importer {
    /**
     * The context is not kept.
     */
    public CsvImporter(Context context) {
    }

    @Override
    public ImportData parse(InputStream stream) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        // The reader is not closed here, so the caller keeps ownership of the stream.
        for (CSVRecord record : CSVFormat.DEFAULT.parse(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            // Every record becomes a row, since the default format declares no header.
            rows.add(record.toList());
        }
        return read(rows);
    }
}
