/*
 * Holds the fields that saved filters share. Each bound or test has its own enabled flag, and the
 * tag and record type lists stay null until something sets them.
 */
package happy.hacking;

import java.util.List;

/** The bounds and tests that applyFilters checks an entry against; each counts only when enabled. */
public class FilterRule {
    public long fromTime;
    public long toTime;
    public long fromDate;
    public long toDate;
    public boolean fromTimeEnabled;
    public boolean toTimeEnabled;
    public boolean fromDateEnabled;
    public boolean toDateEnabled;
    public int lastDays;
    public boolean lastDaysEnabled;
    public boolean tagsEnabled;
    public boolean allowUntagged;
    public boolean requireAllTags;
    public boolean recordTypesEnabled;
    public List<Tag> tags;
    public List<RecordType> recordTypes;
}
