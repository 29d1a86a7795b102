/*
 * Turns rows of strings into unsaved record types and entries. Every id and user id is 0, record
 * types are marked visible, and tags carry only a name. Because no ids exist yet, each entry is
 * tied to its record type and tag names through two maps in ImportData rather than through typeId.
 * Subclasses supply parse, which splits the file into rows and passes them to read.
 */
package happy.hacking;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads record types and entries from a file of rows, the first cell telling each row's kind:
 * type,name,color,enabledByDefault,valuable,chartType,minValue,maxValue,precision,divisions
 * entry,time,recordTypeName,value,firstDayOfPeriod,description,tagName;tagName...
 */
public abstract class Importer {
    /**
     * The maps key on Entry objects, which keep identity equality, so each entry maps to its own
     * type and tag names even when two entries look alike.
     */
    public static class ImportData {
        public final List<RecordType> recordTypes = new ArrayList<>();
        public final ArrayList<Entry> entries = new ArrayList<>();
        public final Map<Entry, RecordType> entryRecordTypes = new HashMap<>();
        public final Map<Entry, List<String>> entryTagNames = new HashMap<>();
    }

    /** Throws when the file is not one of these rows. */
    public abstract ImportData parse(InputStream stream) throws Exception;

    /**
     * A row shorter than its kind needs throws IndexOutOfBoundsException, and a bad number throws
     * NumberFormatException.
     */
    protected static ImportData read(Iterable<List<String>> rows) throws IOException {
        ImportData data = new ImportData();
        Map<String, RecordType> types = new HashMap<>();
        for (List<String> row : rows) {
            switch (row.get(0)) {
                case "type":
                    // id and user id are 0 and visible is true, since the file carries none of
                    // them.
                    RecordType type = new RecordType(0, 0, row.get(1), Integer.parseInt(row.get(2)), true, flag(row.get(3)), flag(row.get(4)),
                            Integer.parseInt(row.get(5)), Integer.parseInt(row.get(6)), Integer.parseInt(row.get(7)), Integer.parseInt(row.get(8)), Integer.parseInt(row.get(9)));
                    // A later type row with the same name replaces the earlier one in this map, so
                    // later entries link to it, yet both stay in recordTypes.
                    types.put(type.name, type);
                    data.recordTypes.add(type);
                    break;
                case "entry":
                    RecordType entryType = types.get(row.get(2));
                    // A type must appear before the entries that name it, so a type defined
                    // further down fails here.
                    if (entryType == null) throw new IOException("No record type named " + row.get(2));
                    // An empty cell gives no tags, and a;b gives tags a and b. Arrays.asList
                    // returns a fixed-size list backed by the split array.
                    List<String> tagNames = row.get(6).isEmpty() ? new ArrayList<>() : Arrays.asList(row.get(6).split(";"));
                    ArrayList<Tag> tags = new ArrayList<>();
                    for (String tagName : tagNames) tags.add(new Tag(tagName, 0));
                    // Cell order differs from the constructor's: time is cell 1, value cell 3 and
                    // the flag cell 4. An empty description becomes null.
                    Entry entry = new Entry(0, 0, 0, Double.parseDouble(row.get(3)), Long.parseLong(row.get(1)),
                            row.get(5).isEmpty() ? null : row.get(5), tags, flag(row.get(4)));
                    data.entries.add(entry);
                    data.entryRecordTypes.put(entry, entryType);
                    data.entryTagNames.put(entry, tagNames);
                    break;
                default:
                    throw new IOException("Unknown row " + row.get(0));
            }
        }
        return data;
    }

    /**
     * Only exact lowercase true or false pass, so True or 1 throw.
     */
    private static boolean flag(String text) throws IOException {
        if (!text.equals("true") && !text.equals("false")) throw new IOException("Not a flag: " + text);
        return text.equals("true");
    }
}
