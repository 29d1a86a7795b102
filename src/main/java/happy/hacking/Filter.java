/*
 * Adds a row id, an owner and a name to the bounds and flags of FilterRule, and sets them all in
 * the constructor. The tag and record type lists are left null by the constructor.
 */
package happy.hacking;

/** A user's saved, named filter rule. */
public class Filter extends FilterRule {
    public long id;
    public long userId;
    public String name;

    /**
     * Arguments follow the stored columns, with recordTypesEnabled added and name last. Many
     * neighbours share a type, so swapped arguments still compile.
     */
    public Filter(long id, long userId, long fromDate, long toDate, boolean fromDateEnabled, boolean toDateEnabled, long fromTime, long toTime, boolean fromTimeEnabled, boolean toTimeEnabled, int lastDays, boolean lastDaysEnabled, boolean tagsEnabled, boolean allowUntagged, boolean recordTypesEnabled, boolean requireAllTags, String name) {
        this.id = id;
        this.userId = userId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateEnabled = fromDateEnabled;
        this.toDateEnabled = toDateEnabled;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.fromTimeEnabled = fromTimeEnabled;
        this.toTimeEnabled = toTimeEnabled;
        this.lastDays = lastDays;
        this.lastDaysEnabled = lastDaysEnabled;
        this.tagsEnabled = tagsEnabled;
        this.allowUntagged = allowUntagged;
        this.recordTypesEnabled = recordTypesEnabled;
        this.requireAllTags = requireAllTags;
        this.name = name;
    }
}
