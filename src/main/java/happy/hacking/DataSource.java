/*
 * Declares every data operation the app calls, for users, record types, tags, entries, reminders
 * and filters. App builds a DataRepository as the implementation and calls initialize once, right
 * after construction in onCreate. Tag and reminder calls return SuccessResult or Resource
 * wrappers, while the rest return the object itself or nothing.
 */
package happy.hacking;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The calls that the app's screens make on its data. */
public interface DataSource {
    User getCurrentUser();

    /**
     * Called once by App.onCreate, after App.instance and dataSource are already set.
     */
    boolean initialize(Context context);

    User addUser(String name, long birthDate, int cycleLength, int periodLength, int lutealLength);

    void deleteUser(UserIdentity user);

    void updateUser(User user);

    List<User> getUsers();

    User getUserById(long userId);

    void setCurrentUser(User user);

    /**
     * BackupScheduler uses this to turn each entry's typeId into the type name written to the
     * backup.
     */
    RecordType getRecordTypeById(long recordTypeId);

    void updateRecordType(RecordType recordType);

    List<RecordType> getRecordTypes();

    SuccessResult addTag(String name);

    SuccessResult updateTag(Tag tag);

    Entry addEntry(User user, RecordType recordType, double value, long timestamp, String note, ArrayList assignedTags, boolean firstDayOfPeriod);

    void updateEntry(Entry entry);

    void deleteEntry(Entry entry);

    List<Entry> getEntries();

    List<Entry> getEntriesByRecordType(RecordType recordType);

    Entry getEntryForDay(Calendar date);

    /**
     * This call and the five other Measurement calls take and return Reminder objects.
     */
    Resource<Reminder> getMeasurementById(long reminderId);

    Resource<List<Reminder>> getMeasurements();

    Resource<List<Tag>> getTags();

    Resource<Tag> getTagById(long tagId);

    SuccessResult updateMeasurement(Reminder reminder);

    SuccessResult addMeasurement(int type, long day, long time, String note);

    SuccessResult deleteMeasurement(Reminder reminder);

    SuccessResult deleteTag(Tag tag);

    List<Filter> getFilters();

    Filter getFilterById(long filterId);

    Filter addFilter(String name, long fromDate, long toDate, boolean fromDateEnabled, boolean toDateEnabled, long fromTime, long toTime, int lastDays, boolean lastDaysEnabled, ArrayList assignedTags, boolean tagsEnabled, boolean allowUntagged, ArrayList assignedTypes, boolean recordTypesEnabled, boolean requireAllTags);

    void deleteFilter(Filter filter);

    void updateFilter(Filter filter);

    /**
     * Takes a raw ArrayList, so the element type is not checked at compile time.
     */
    void applyFilters(ArrayList filters, boolean matchAll);

    void clearUserData(User user);

    void importCsv(File f);
}
