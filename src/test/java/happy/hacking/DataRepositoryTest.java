/*
 * Robolectric tests that drive the app's DataSource end to end. Most tests change data, call
 * restart to run App.onCreate again over the same stored data, and check that the reloaded state
 * matches. Helpers create tags, record types, reminders and import files; entries() flattens
 * entries into strings that can be compared. ROWS is one import file and IMPORTED the entries it
 * must produce; the CSV, XLS and backup tests all check against this pair.
 */
package happy.hacking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.szyk.ovulation.menstruation.fertility.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    /**
     * type rows declare a record type by name, a color and further settings. entry rows give time,
     * record type name, value, first-day flag, description and tag names separated by semicolons.
     * Weight and Mood are not in a fresh store, so importing them adds record types.
     */
    private static final String[] ROWS = {
            "type,Weight,-16777216,true,true,1,40,100,1,10",
            "type,Mood,-65536,false,false,0,0,5,0,5",
            "entry,1000,Weight,60.5,false,,a;b",
            "entry,2000,Mood,0,true,,",
            "entry,3000,Mood,0,false,calm,a",
            "entry,4000,Weight,0,false,,",
            "entry,5000,Weight,0,false,,b",
    };
    /**
     * Row "entry,1000,Weight,60.5,false,,a;b" must become "1000 Weight 60.5 false null [a, b]":
     * the empty description reads back as null and a;b becomes two tags. The entry at 4000 is not
     * in this list.
     */
    private static final List<String> IMPORTED = List.of("1000 Weight 60.5 false null [a, b]",
            "2000 Mood 0.0 true null []", "3000 Mood 0.0 false calm [a]", "5000 Weight 0.0 false null [b]");

    /**
     * Not final: tests reassign it from restart, so later calls go to the DataSource that App
     * holds after onCreate.
     */
    private DataSource data = App.instance.dataSource;
    /**
     * JUnit builds a new instance for each test, so these read that test's starting state. A fresh
     * store has the user Me with one record type, Temperature.
     */
    private final User me = data.getCurrentUser();
    private final RecordType temperature = data.getRecordTypes().get(0);

    /** Starts the app again over the same stored data, as the next process would. */
    private static DataSource restart() {
        // onCreate runs again on the same App object, so what was written to the provider and to
        // preferences is read back. Callers must use the returned DataSource.
        App.instance.onCreate();
        return App.instance.dataSource;
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        // Month is 1-based here and 0-based in GregorianCalendar, so at(2026, 3, 1, 8, 0) passes
        // 2, which GregorianCalendar takes as March; the result is in the default time zone.
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static int rows(Uri table, long userId) {
        // Try-with-resources closes the cursor. Works for any table with a user_id column and is
        // used to count the rows left for a deleted user.
        try (Cursor cur = App.instance.getContentResolver().query(table, null, "user_id=?", new String[]{String.valueOf(userId)}, null)) {
            return cur.getCount();
        }
    }

    private Tag tag(String name) {
        // Task.get unwraps the Resource returned by addTag to its data, which is cast to Tag.
        return (Tag) new Task<>(data.addTag(name)).get();
    }

    private RecordType addRecordType(String name) {
        RecordTypeManager types = RecordTypeManager.Holder.INSTANCE;
        // Adds the type for me, then returns the last element of recordTypes, which assumes
        // addRecordType appends to that list.
        types.addRecordType(App.instance, me, name, 0, true, true, 0, 0, 10, 1, 10);
        return types.recordTypes.get(types.recordTypes.size() - 1);
    }

    private List<Entry> keptBy(FilterRule rule) {
        // Applies this rule alone and returns the entries left visible.
        data.applyFilters(list(rule), false);
        return data.getEntries();
    }

    private static FilterRule tagRule(boolean requireAllTags, boolean allowUntagged, Tag... tags) {
        // Only the tag part of the rule is enabled. requireAllTags chooses all-of over any-of, and
        // allowUntagged also keeps entries with no tags, as
        // tagRulesTakeAnyTagAllTagsAndUntaggedEntries checks.
        FilterRule rule = new FilterRule();
        rule.tagsEnabled = true;
        rule.requireAllTags = requireAllTags;
        rule.allowUntagged = allowUntagged;
        rule.tags = list(tags);
        return rule;
    }

    private Reminder addReminder(String note) {
        // Adds a reminder for the current user with day at(2027, 1, 10, 0, 0) and time at(2026, 1,
        // 1, 9, 30). The alarm test expects the trigger on that day at 9:30, so only the time's
        // hour and minute count.
        return (Reminder) new Task<>(data.addMeasurement(1, at(2027, 1, 10, 0, 0), at(2026, 1, 1, 9, 30), note)).get();
    }

    private static File file(String name, String... rows) throws Exception {
        // Written to the cache dir, one string per line; reusing a name overwrites the earlier
        // file.
        File file = new File(App.instance.getCacheDir(), name);
        Files.write(file.toPath(), List.of(rows));
        return file;
    }

    /** Each entry as its time, record type name, value, first-day flag, description and tag names. */
    private List<String> entries() {
        List<String> entries = new ArrayList<>();
        for (Entry e : data.getEntries()) {
            List<String> tags = new ArrayList<>();
            for (Tag tag : e.tags) tags.add(tag.getName());
            // Record types are shown by name through getRecordTypeById, so imported entries
            // compare with IMPORTED without depending on ids.
            entries.add(e.time + " " + data.getRecordTypeById(e.typeId).name + " " + e.value + " " + e.firstDayOfPeriod + " " + e.description + " " + tags);
        }
        return entries;
    }

    private void importOverOldData(File file) {
        // An existing entry tagged "old" that the import must replace. Afterwards only IMPORTED
        // remains, the tags are a then b, and three record types exist. Weight sits at index 1
        // with the color from its type row.
        data.addEntry(me, temperature, 36.6, 9000, "old", list(tag("old")), false);
        data.importCsv(file);
        assertEquals(IMPORTED, entries());
        assertEquals(2, data.getTags().data.size());
        assertEquals("b", data.getTags().data.get(1).getName());
        assertEquals(3, data.getRecordTypes().size());
        assertEquals(-16777216, data.getRecordTypes().get(1).color);
    }

    @Test
    public void aFirstStartMakesTheDefaultUserAndALaterOneKeepsTheCurrentUser() {
        assertEquals("Me", me.name);
        assertEquals("Temperature", temperature.name);
        User ann = data.addUser("Ann", 0, 30, 5, 14);
        data.setCurrentUser(ann);
        // Added while Ann is current, so the tag is hers and is the first one listed after the
        // restart.
        data.addTag("kept");

        data = restart();
        assertEquals(2, data.getUsers().size());
        assertEquals(ann.id, data.getCurrentUser().id);
        // Ann has a record type of her own, so adding a user also gives that user record types,
        // and getRecordTypes lists only the current user's.
        assertEquals(ann.id, data.getRecordTypes().get(0).userId);
        assertEquals("kept", data.getTags().data.get(0).getName());
    }

    @Test
    public void usersAreUpdatedSwitchedAndDeletedWithTheirData() {
        User ann = data.addUser("Ann", 5, 30, 5, 14);
        // getUserById returns the same object as addUser, so editing it and calling updateUser is
        // how changes are saved.
        assertSame(ann, data.getUserById(ann.id));
        ann.name = "Me";
        data.updateUser(ann);
        // After updateUser with the name Me, the object is back to Ann; the rename is not kept.
        assertEquals("Ann", ann.name);
        ann.cycleLength = 31;
        data.updateUser(ann);
        data.setCurrentUser(ann);
        data.addTag("a");
        assertEquals(ann.id, data.getRecordTypes().get(0).userId);

        data = restart();
        // The cycle length of 31 was stored and survives the restart.
        assertEquals(31, data.getUserById(ann.id).cycleLength);
        data.deleteUser(data.getCurrentUser());
        assertEquals(1, data.getUsers().size());
        // Deleting the current user falls back to the remaining user, Me, and the check below
        // finds no tag or record type rows left for Ann.
        assertEquals(me.id, data.getCurrentUser().id);
        assertEquals(0, rows(TagsContract.CONTENT_URI, ann.id) + rows(RecordTypesContract.CONTENT_URI, ann.id));
        data.deleteUser(data.getCurrentUser());
        assertEquals("Me", data.getCurrentUser().name);
        // Deleting the last user leaves a new default user named Me with a different id, so at
        // least one user always exists.
        assertNotEquals(me.id, data.getCurrentUser().id);
    }

    @Test
    public void recordTypeUpdatesAreKeptAcrossARestart() {
        // getRecordTypeById returns the in-memory object, so its edits are saved through
        // updateRecordType.
        assertSame(temperature, data.getRecordTypeById(temperature.id));
        temperature.name = "Weight";
        temperature.visible = false;
        data.updateRecordType(temperature);

        data = restart();
        // Still one type, so the rename changed the existing row rather than adding one.
        assertEquals(1, data.getRecordTypes().size());
        assertEquals("Weight", data.getRecordTypeById(temperature.id).name);
        assertFalse(data.getRecordTypeById(temperature.id).visible);
    }

    @Test
    public void tagsAreRenamedAndDeletedFromEntriesAndFilters() {
        Tag tag = tag("cramps");
        Tag other = tag("mood");
        data.addEntry(me, temperature, 36.6, 1000, null, list(tag, other), false);
        // Both tags are the filter's tags. The test then expects deleting one tag to remove it
        // from both the entry's links and the filter's links.
        data.addFilter("f", 0, 0, false, false, 0, 0, 0, false, list(tag, other), true, false, null, false, false);
        tag.name = "pain";
        data.updateTag(tag);

        data = restart();
        // getTagById returns a Resource, and data unwraps the Tag read back after the restart.
        Tag stored = data.getTagById(tag.getId()).data;
        assertEquals("pain", stored.getName());
        data.deleteTag(stored);
        // deleteTag updates the in-memory entries and filters at once. The checks after the next
        // restart show the stored links are gone too.
        assertEquals(List.of(other), data.getEntries().get(0).tags);
        assertEquals(List.of(other), data.getFilters().get(0).tags);

        data = restart();
        assertEquals(List.of(other), data.getTags().data);
        assertEquals(List.of(other), data.getEntries().get(0).tags);
        assertEquals(List.of(other), data.getFilters().get(0).tags);
    }

    @Test
    public void entriesAreAddedUpdatedFoundAndDeleted() {
        RecordType weight = addRecordType("Weight");
        Tag tag = tag("a");
        Tag other = tag("b");
        long day1 = at(2026, 3, 1, 8, 0);
        long day2 = at(2026, 3, 2, 8, 0);
        Entry late = data.addEntry(me, weight, 60, day2, "late", list(tag), false);
        Entry early = data.addEntry(me, temperature, 36.5, day1, null, list(tag), true);
        // getEntries is ordered by time: early was added second but comes first.
        assertEquals(List.of(early, late), data.getEntries());
        // getEntryForDay matches by calendar day, so an hour after day2's entry still finds it.
        assertSame(late, data.getEntryForDay(calendar(day2 + 3600_000)));
        assertEquals(List.of(late), data.getEntriesByRecordType(weight));
        early.value = 36.4;
        // Setting tags to null and updating leaves the stored tags alone: after the restart early
        // still has tag a. A new list replaces them, as late now has only b.
        early.tags = null;
        data.updateEntry(early);
        late.tags = list(other);
        data.updateEntry(late);

        data = restart();
        Entry storedEarly = data.getEntryForDay(calendar(day1));
        assertEquals(36.4, storedEarly.value, 0);
        // The first-day flag given at addEntry survives the restart.
        assertTrue(storedEarly.firstDayOfPeriod);
        assertEquals(List.of(tag), storedEarly.tags);
        assertEquals(List.of(other), data.getEntries().get(1).tags);
        data.deleteEntry(storedEarly);

        data = restart();
        // Once deleted, the day has no entry and only late remains.
        assertNull(data.getEntryForDay(calendar(day1)));
        assertEquals(1, data.getEntries().size());
    }

    @Test
    public void clearUserDataKeepsTheUserRecordTypesAndReminders() {
        data.addEntry(me, temperature, 36.6, 1000, null, list(tag("a")), false);
        data.addFilter("f", 0, 0, false, false, 0, 0, 0, false, null, false, false, null, false, false);
        // A reminder that clearUserData must keep, checked after the restart through
        // getMeasurements.
        data.addMeasurement(0, 1000, 1000, "pill");
        data.clearUserData(me);
        // Entries, tags and filters are cleared in memory at once, and stay cleared after the
        // restart.
        assertTrue(data.getEntries().isEmpty() && data.getTags().data.isEmpty() && data.getFilters().isEmpty());

        data = restart();
        assertTrue(data.getEntries().isEmpty() && data.getTags().data.isEmpty() && data.getFilters().isEmpty());
        assertEquals(me.id, data.getCurrentUser().id);
        assertEquals(1, data.getRecordTypes().size());
        assertEquals(1, data.getMeasurements().data.size());
    }

    @Test
    public void filtersAreStoredWithTheirTagsAndRecordTypes() {
        Tag a = tag("a");
        Tag b = tag("b");
        // The test reads back 10 as fromDate and 7 as lastDays. list(temperature) is the record
        // type list, and the true after it comes back as recordTypesEnabled.
        Filter filter = data.addFilter("f", 10, 20, true, false, 0, 0, 7, true, list(a), true, false, list(temperature), true, false);
        assertSame(filter, data.getFilterById(filter.id));

        data = restart();
        Filter stored = data.getFilters().get(0);
        assertEquals(List.of(a), stored.tags);
        assertEquals(List.of(temperature), stored.recordTypes);
        assertTrue(stored.recordTypesEnabled);
        assertEquals(10, stored.fromDate);
        assertEquals(7, stored.lastDays);
        stored.name = "g";
        stored.tags = list(b);
        // A null record type list is saved and reads back as null, not as an empty list.
        stored.recordTypes = null;
        data.updateFilter(stored);

        data = restart();
        stored = data.getFilterById(filter.id);
        assertEquals("g", stored.name);
        assertEquals(List.of(b), stored.tags);
        assertNull(stored.recordTypes);
        data.deleteFilter(stored);
        assertTrue(restart().getFilters().isEmpty());
    }

    @Test
    public void savedFiltersNarrowTheEntriesInAnyAndAllMode() {
        RecordType weight = addRecordType("Weight");
        Tag a = tag("a");
        long day2 = at(2026, 3, 2, 8, 0);
        Entry tagged = data.addEntry(me, temperature, 36.6, at(2026, 3, 1, 8, 0), null, list(a), false);
        Entry weighed = data.addEntry(me, weight, 60, day2, null, list(), false);
        Filter byTag = data.addFilter("tag", 0, 0, false, false, 0, 0, 0, false, list(a), true, false, null, false, false);
        Filter byType = data.addFilter("type", 0, 0, false, false, 0, 0, 0, false, null, false, false, list(weight), true, false);

        // byTag alone hides the untagged weight entry from getEntries, getEntryForDay and
        // getEntriesByRecordType alike.
        data.applyFilters(list(byTag), false);
        assertEquals(List.of(tagged), data.getEntries());
        assertNull(data.getEntryForDay(calendar(day2)));
        assertTrue(data.getEntriesByRecordType(weight).isEmpty());
        // With false, an entry that either filter keeps stays visible.
        data.applyFilters(list(byTag, byType), false);
        assertEquals(List.of(tagged, weighed), data.getEntries());
        // With true no entry passes both filters. The no-match toast is shown and the entries from
        // the previous call stay unchanged.
        data.applyFilters(list(byTag, byType), true);
        assertEquals(List.of(tagged, weighed), data.getEntries());
        assertEquals(App.instance.getString(R.string.no_data_match_filter_criteria_), ShadowToast.getTextOfLatestToast());
        // Listing the same filter twice with true keeps exactly what that filter keeps on its own.
        data.applyFilters(list(byType, byType), true);
        assertSame(weighed, data.getEntryForDay(calendar(day2)));
        assertEquals(List.of(weighed), data.getEntries());
    }

    @Test
    public void boundsCompareTimesOfDayDaysAndTheLastDays() {
        Entry morning = data.addEntry(me, temperature, 1, at(2026, 3, 1, 8, 0), null, list(), false);
        Entry evening = data.addEntry(me, temperature, 2, at(2026, 3, 2, 20, 0), null, list(), false);
        // Two days back at 12:30: after noon, so fromTime keeps it and toTime drops it, and well
        // inside a 7-day window.
        Calendar twoDaysAgo = calendar(System.currentTimeMillis() - 2 * 86400_000L);
        twoDaysAgo.set(Calendar.HOUR_OF_DAY, 12);
        twoDaysAgo.set(Calendar.MINUTE, 30);
        Entry recent = data.addEntry(me, temperature, 3, twoDaysAgo.getTimeInMillis(), null, list(), false);
        FilterRule rule = new FilterRule();
        // fromTime is compared by time of day only, with its date ignored. At 12:00 it keeps the
        // 20:00 and 12:30 entries and drops the 08:00 one.
        rule.fromTime = at(2000, 1, 1, 12, 0);
        rule.fromTimeEnabled = true;
        assertEquals(List.of(evening, recent), keptBy(rule));
        rule.fromTimeEnabled = false;
        rule.toTime = rule.fromTime;
        rule.toTimeEnabled = true;
        // toTime at 12:00 keeps only the 08:00 entry.
        assertEquals(List.of(morning), keptBy(rule));
        rule.toTimeEnabled = false;
        rule.fromDate = at(2026, 3, 2, 23, 0);
        rule.fromDateEnabled = true;
        // fromDate is set late on the 2nd but still keeps that day's 20:00 entry, so only the day
        // is compared, not the hour.
        assertEquals(List.of(evening, recent), keptBy(rule));
        rule.fromDateEnabled = false;
        rule.toDate = at(2026, 3, 1, 0, 0);
        rule.toDateEnabled = true;
        // toDate at midnight on the 1st still keeps that day's 08:00 entry.
        assertEquals(List.of(morning), keptBy(rule));
        rule.toDateEnabled = false;
        rule.lastDays = 7;
        rule.lastDaysEnabled = true;
        // The last 7 days keep only the entry from two days ago.
        assertEquals(List.of(recent), keptBy(rule));
    }

    @Test
    public void tagRulesTakeAnyTagAllTagsAndUntaggedEntries() {
        Tag a = tag("a");
        Tag b = tag("b");
        Entry untagged = data.addEntry(me, temperature, 1, 1000, null, list(), false);
        Entry onlyA = data.addEntry(me, temperature, 1, 2000, null, list(a), false);
        Entry both = data.addEntry(me, temperature, 1, 3000, null, list(a, b), false);
        // Any mode: entries carrying a or b pass, and the untagged one does not.
        assertEquals(List.of(onlyA, both), keptBy(tagRule(false, false, a, b)));
        // All mode: only the entry carrying both a and b passes.
        assertEquals(List.of(both), keptBy(tagRule(true, false, a, b)));
        // allowUntagged adds the untagged entry to the all-mode result.
        assertEquals(List.of(untagged, both), keptBy(tagRule(true, true, a, b)));
    }

    @Test
    public void remindersAreStoredForTheirOwnUser() {
        Reminder reminder = addReminder("pill");
        // getMeasurementById returns the same Reminder that addMeasurement returned.
        assertSame(reminder, data.getMeasurementById(reminder.id).data);
        reminder.time = at(2026, 1, 1, 7, 0);
        reminder.enabled = false;
        data.updateMeasurement(reminder);
        User ann = data.addUser("Ann", 0, 28, 4, 13);
        data.setCurrentUser(ann);
        // Added while Ann is current, so this reminder is hers. After switching back to me, the
        // restart loads only me's one reminder.
        addReminder("ann's");
        data.setCurrentUser(me);

        data = restart();
        assertEquals(1, data.getMeasurements().data.size());
        Reminder stored = data.getMeasurementById(reminder.id).data;
        assertEquals(reminder.day, stored.day);
        // The changed time and the disabled flag were stored and read back.
        assertEquals(reminder.time, stored.time);
        assertFalse(stored.enabled);
        data.deleteMeasurement(stored);
        data.deleteUser(ann);
        // Deleting Ann also removes her reminder rows.
        assertEquals(0, rows(RemindersContract.CONTENT_URI, ann.id));
        assertTrue(restart().getMeasurements().data.isEmpty());
    }

    @Test
    public void alarmsFollowTheStoredRemindersAndShowTheNote() {
        Reminder on = addReminder("pill");
        Reminder off = addReminder("off");
        // A disabled reminder, which must get no alarm after the restart.
        off.enabled = false;
        data.updateMeasurement(off);
        ShadowAlarmManager alarms = shadowOf(App.instance.getSystemService(AlarmManager.class));

        data = restart();
        // After the restart only the enabled reminder is scheduled, on its day at 9:30.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at(2027, 1, 10, 9, 30), alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // Firing the alarm queues its broadcast, and idling the main looper lets it be handled, so
        // the notification with the note is posted.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(App.instance.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("pill", shown.extras.getString(Notification.EXTRA_TEXT));

        data.deleteMeasurement(data.getMeasurementById(on.id).data);
        // Deleting the reminder also cancels its alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void csvImportReplacesEntriesAndTagsAndAddsRecordTypes() throws Exception {
        importOverOldData(file("data.csv", ROWS));
    }

    @Test
    public void xlsImportGivesTheSameResult() throws Exception {
        File file = new File(App.instance.getCacheDir(), "data.xls");
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("data", 0);
        for (int r = 0; r < ROWS.length; r++) {
            // The split limit of -1 keeps trailing empty fields, so "entry,2000,Mood,0,true,,"
            // gives seven cells. Each sheet row then matches the CSV row cell for cell.
            String[] cells = ROWS[r].split(",", -1);
            for (int c = 0; c < cells.length; c++) sheet.addCell(new Label(c, r, cells[c]));
        }
        // The workbook must be written before it is closed, or the file holds no sheet data.
        book.write();
        book.close();
        importOverOldData(file);
    }

    @Test
    public void theBackupAfterAnImportGivesTheSameEntriesAgain() throws Exception {
        data.importCsv(file("data.csv", ROWS));
        // The test expects backup.csv in the files dir once the main looper has run its queued
        // work. Importing that file must give IMPORTED again.
        shadowOf(Looper.getMainLooper()).idle();
        data.importCsv(new File(App.instance.getFilesDir(), "backup.csv"));
        assertEquals(IMPORTED, entries());
    }

    @Test
    public void aFileThatDoesNotParseChangesNothing() throws Exception {
        data.addTag("old");
        // Row kind "note" is not a known kind.
        data.importCsv(file("bad.csv", ROWS[0], "note,1000,Weight,1,false,,"));
        // Height has no type row and is not an existing record type.
        data.importCsv(file("bad.csv", ROWS[0], "entry,1000,Height,1,false,,"));
        // The first-day flag is neither true nor false.
        data.importCsv(file("bad.csv", ROWS[0], "entry,1000,Weight,1,maybe,,"));
        // CSV text in a file named .xls.
        data.importCsv(file("bad.xls", ROWS));
        // Each failed import changes nothing as a whole. The old tag stays and Weight is never
        // added, even though its type row comes before the bad row.
        assertEquals(1, data.getTags().data.size());
        assertEquals(1, data.getRecordTypes().size());
    }
}
