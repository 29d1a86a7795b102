/*
 * Implements DataSource by pairing a ContentResolver, which holds rows for users, entries, tags,
 * record types, filters and reminders, with in-memory lists kept by singleton managers reached
 * through Holder.INSTANCE. Most reads hand back those manager lists themselves, and writes change
 * the provider rows and then adjust the matching list. reloadData rebuilds every list for one user
 * in a fixed order: tags, entries, record types, filters, reminders. That order matters because
 * later steps resolve stored ids against lists filled earlier. initialize, setCurrentUser and
 * importCsv all end in reloadData. applyFilters stores a filtered view of the entries, and
 * getEntries, getEntriesByRecordType and getEntryForDay prefer that view over the full list.
 */
package happy.hacking;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.szyk.ovulation.menstruation.fertility.calendar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DataRepository implements DataSource {
    /**
     * Context used for every ContentResolver call and string lookup in the instance methods.
     * Methods that take their own Context use that one instead.
     */
    public Context context;
    /**
     * Set only at the end of reloadData, so initialize does its load at most once per instance.
     */
    public boolean dataLoaded;

    public DataRepository(Context context) {
        this.context = context;
    }

    @Override
    public User getCurrentUser() {
        return UserManager.Holder.INSTANCE.currentUser;
    }

    @Override
    public boolean initialize(Context context) {
        if (dataLoaded) return false;
        try {
            UserManager.Holder.INSTANCE.load(context);
        } catch (Exception e) {
            // a failed first load is retried once
            UserManager.Holder.INSTANCE.load(context);
        }
        reloadData(context, UserManager.Holder.INSTANCE.currentUser);
        return true;
    }

    @Override
    public User addUser(String name, long birthDate, int cycleLength, int periodLength, int lutealLength) {
        return UserManager.Holder.INSTANCE.addUser(context, name, birthDate, cycleLength, periodLength, lutealLength);
    }

    @Override
    public void deleteUser(UserIdentity user) {
        UserManager um = UserManager.Holder.INSTANCE;
        Context context = this.context;
        TagManager tm = TagManager.Holder.INSTANCE;
        for (Tag tag : TagManager.loadTags(context, user.id)) {
            tm.deleteTag(context, tag);
        }
        FilterManager.Holder.INSTANCE.deleteUserFilters(context, user);
        EntryManager.Holder.INSTANCE.deleteUserEntries(context, user);
        RecordTypeManager rtm = RecordTypeManager.Holder.INSTANCE;
        for (RecordType rt : RecordTypeManager.loadRecordTypes(context, user)) {
            // The record type's entries, its filter links, its provider row and its in-memory list
            // entry are removed together while holding the manager's lock, the same lock
            // updateRecordType and reloadData take.
            synchronized (rtm) {
                EntryManager.Holder.INSTANCE.deleteEntriesOfType(context, rt);
                FilterManager.deleteRecordTypeLinks(context, rt, user);
                context.getContentResolver().delete(RecordTypesContract.CONTENT_URI, "_id=?", new String[]{String.valueOf(rt.id)});
                rtm.recordTypes.remove(rt);
            }
        }

        ReminderManager rm = ReminderManager.Holder.INSTANCE;
        ArrayList<Reminder> reminders;
        // For the current user the live reminder list is used so it can be emptied afterwards. For
        // any other user the reminders are loaded into a throwaway list only to cancel their
        // alarms.
        if (App.instance.dataSource.getCurrentUser().equals(user)) {
            reminders = rm.reminders;
        } else {
            reminders = new ArrayList<>();
            ReminderManager.loadReminders(context, user, reminders);
        }
        if (reminders.size() > 0) {
            Uri uri = RemindersContract.CONTENT_URI;
            String selection = "user_id=?";
            String selectionArgs[] = {String.valueOf(user.id)};
            context.getContentResolver().delete(uri, selection, selectionArgs);
            for (Reminder r : reminders) {
                // Each reminder is marked disabled and passed to ReminderAlarms.update after its
                // row is deleted, the same step deleteMeasurement uses for a single reminder.
                r.enabled = false;
                ReminderAlarms.update(context, r);
            }
            if (App.instance.dataSource.getCurrentUser().equals(user)) reminders.clear();
        }
        context.getContentResolver().delete(Uri.parse(UsersContract.CONTENT_URI + "/" + user.id), null, null);

        um.users.remove(user);
        // If the deleted user was current, the first remaining user becomes current. When none
        // remain, a default-named user is created first with cycle length 28, period length 4 and
        // luteal length 13.
        if (um.currentUser.equals(user)) {
            if (um.users.isEmpty())
                um.addUser(context, context.getString(R.string.defaultUserName), System.currentTimeMillis(), 28, 4, 13);
            um.currentUser = um.users.get(0);
        }
    }

    @Override
    public void updateUser(User user) {
        UserManager um = UserManager.Holder.INSTANCE;
        Context context = this.context;
        ContentResolver res = context.getContentResolver();
        Iterator<User> iter = um.users.iterator();
        while (iter.hasNext()) {
            UserIdentity u = iter.next();
            // another user already has this name: keep the stored name
            if (u.name.equals(user.name) && u.id != user.id) {
                // Reads the user's own row again so that user.name reverts to the persisted value.
                // If the row is missing, the name is left as the caller set it.
                Cursor cur = res.query(UsersContract.CONTENT_URI, UsersContract.PROJECTION, "_id=?", new String[] { String.valueOf(user.id) }, null);
                if (cur.moveToFirst()) user.name = UserManager.fromCursor(cur).name;
                cur.close();
                return;
            }
        }
        ContentValues values = UserManager.toContentValues(user.name, user.birthDate, user.cycleLength, user.periodLength, user.lutealLength, user.options);
        res.update(Uri.parse(UsersContract.CONTENT_URI + "/" + user.id), values, null, null);
    }

    @Override
    public List<User> getUsers() {
        return UserManager.Holder.INSTANCE.users;
    }

    @Override
    public User getUserById(long userId) {
        Iterator<User> iterator = UserManager.Holder.INSTANCE.users.iterator();
        while (iterator.hasNext()) {
            User u = iterator.next();
            if (u.id == userId) return u;
        }
        return null;
    }

    @Override
    public void setCurrentUser(User user) {
        UserManager.Holder.INSTANCE.setCurrentUser(context, user);
        reloadData(context, user);
    }

    @Override
    public RecordType getRecordTypeById(long recordTypeId) {
        Iterator<RecordType> iterator = RecordTypeManager.Holder.INSTANCE.recordTypes.iterator();
        while (iterator.hasNext()) {
            RecordType rt = iterator.next();
            if (rt.id == recordTypeId) return rt;
        }
        return null;
    }

    @Override
    public void updateRecordType(RecordType recordType) {
        RecordTypeManager rtm = RecordTypeManager.Holder.INSTANCE;
        Context context = this.context;
        synchronized (rtm) {
            ContentResolver res = context.getContentResolver();
            Uri uri = RecordTypesContract.CONTENT_URI;
            ContentValues values = RecordTypeManager.toContentValues(recordType.userId, recordType.name, recordType.color, recordType.visible, recordType.enabledByDefault, recordType.valuable, recordType.chartType, recordType.minValue, recordType.maxValue, recordType.precision, recordType.divisions);
            String selection = "_id=?";
            String selectionArgs[] = { String.valueOf(recordType.id) };
            res.update(uri, values, selection, selectionArgs);
        }
    }

    /**
     * Creates one record type for the current user per imported type, copying its settings. The
     * imported objects' ids and user ids are not used; new ids come from the provider.
     */
    public void importRecordTypes(Importer.ImportData importData) {
        for (Iterator<RecordType> iterator = importData.recordTypes.iterator(); iterator.hasNext(); ) {
            RecordType recordType = iterator.next();
            String name = recordType.name;
            int color = recordType.color;
            boolean enabledByDefault = recordType.enabledByDefault;
            boolean valuable = recordType.valuable;
            int chartType = recordType.chartType;
            int minValue = recordType.minValue;
            int maxValue = recordType.maxValue;
            int precision = recordType.precision;
            int divisions = recordType.divisions;
            RecordTypeManager.Holder.INSTANCE.addRecordType(context, UserManager.Holder.INSTANCE.currentUser, name, color, enabledByDefault, valuable, chartType, minValue, maxValue, precision, divisions);
        }
    }

    public void importEntries(Importer.ImportData importData) {
        // For each imported entry, its record type and tags are found by name in the in-memory
        // lists that importRecordTypes and importTags fill. Both of those must therefore run
        // before this method.
        for (Entry entry : importData.entries) {
            String typeName = importData.entryRecordTypes.get(entry).name;
            Iterator<RecordType> typeIterator = RecordTypeManager.Holder.INSTANCE.recordTypes.iterator();
            RecordType recordType;
            // Walks the loaded record types until one has the imported type's name. recordType is
            // null when the iterator runs out first.
            do {
                if (!typeIterator.hasNext()) {
                    recordType = null;
                    break;
                }
                recordType = typeIterator.next();
            } while (!recordType.name.equals(typeName));

            List<String> tagNames = importData.entryTagNames.get(entry);
            ArrayList<Tag> entryTags = new ArrayList<>();
            for (String tagName : tagNames) {
                // Takes the first loaded tag whose name matches; tag stays null when none does.
                Iterator<Tag> tagIterator = TagManager.Holder.INSTANCE.tags.iterator();
                Tag tag = null;
                while (tagIterator.hasNext()) {
                    Tag t = tagIterator.next();
                    if (t.getName().equals(tagName)) {
                        tag = t;
                        break;
                    }
                }
                entryTags.add(tag);
            }
            // Imported entries carrying no data are skipped. An entry is kept only if it marks the
            // first day of a period, has a non-empty description, has tags, or has a non-zero
            // value. Example: value 0.0 with an empty description, no tags and firstDayOfPeriod
            // false is dropped.
            if (entry.firstDayOfPeriod || entry.description != null && entry.description.length() > 0 || (entry.tags != null && entry.tags.size() > 0) || entry.value != 0.0D)
                addEntry(UserManager.Holder.INSTANCE.currentUser, recordType, entry.value, entry.time, entry.description, entryTags, entry.firstDayOfPeriod);
        }
    }

    public void importTags(Importer.ImportData importData) {
        // Collects tag names in first-seen order without duplicates. Example: entries tagged [a,
        // b] and [b, c] give a, b, c, so each name is inserted once.
        ArrayList<String> uniqueTagNames = new ArrayList<>();
        for (Entry entry : importData.entries) {
            for (String tagName : importData.entryTagNames.get(entry)) {
                if (!uniqueTagNames.contains(tagName)) uniqueTagNames.add(tagName);
            }
        }
        for (String tagName : uniqueTagNames) {
            SuccessResult result = addTag(tagName);
            // Each addTag result goes through Task.get before the next name is added.
            new Task<>(result).get();
        }
    }

    @Override
    public List<RecordType> getRecordTypes() {
        return RecordTypeManager.Holder.INSTANCE.recordTypes;
    }

    @Override
    public SuccessResult addTag(String name) {
        long userId = UserManager.Holder.INSTANCE.currentUser.id;
        TagManager tm = TagManager.Holder.INSTANCE;
        Context cntx = this.context;
        ContentResolver res = cntx.getContentResolver();
        Uri uri = TagsContract.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("tag_name", name);
        values.put("user_id", Long.valueOf(userId));
        Uri uri1 = res.insert(uri, values);
        Tag tag = new Tag(name, Long.valueOf(uri1.getLastPathSegment()));
        tm.tags.add(tag);
        return new SuccessResult<>(tag);
    }

    @Override
    public SuccessResult updateTag(Tag tag) {
        TagManager tm = TagManager.Holder.INSTANCE;
        Context context = this.context;
        long userId = UserManager.Holder.INSTANCE.currentUser.id;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(TagsContract.CONTENT_URI + "/" + tag.getId());
        String tagName = tag.getName();
        ContentValues values = new ContentValues();
        values.put("tag_name", tagName);
        values.put("user_id", Long.valueOf(userId));
        resolver.update(uri, values, null, null);
        return new SuccessResult<>(Boolean.TRUE);
    }

    @Override
    public Entry addEntry(User user, RecordType recordType, double value, long timestamp, String note, ArrayList assignedTags, boolean firstDayOfPeriod) {
        EntryManager em = EntryManager.Holder.INSTANCE;
        Context context = this.context;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = EntriesContract.CONTENT_URI;
        ContentValues values = EntryManager.toContentValues(user.id, note, timestamp, value, recordType.id, firstDayOfPeriod);
        Uri uri1 = resolver.insert(uri, values);
        Entry entry = new Entry(Long.valueOf(uri1.getLastPathSegment()).longValue(), user.id, recordType.id, value, timestamp, note, assignedTags, firstDayOfPeriod);
        if (assignedTags != null) {
            Iterator<Tag> it = assignedTags.iterator();
            while (it.hasNext()) {
                Tag tag = it.next();
                ContentValues entryTagValues = EntryManager.toTagValues(entry, tag);
                Uri uri2 = EntryTagsContract.CONTENT_URI;
                resolver.insert(uri2, entryTagValues);
            }

        }
        // Added to the full list only. An active filtered view is not updated until applyFilters
        // or reloadData runs again.
        em.entries.add(entry);
        Collections.sort(em.entries);
        return entry;
    }

    @Override
    public void updateEntry(Entry entry) {
        EntryManager em = EntryManager.Holder.INSTANCE;
        Context context = this.context;
        ContentValues values = EntryManager.toContentValues(entry.userId, entry.description, entry.time, entry.value, entry.typeId, entry.firstDayOfPeriod);
        ContentResolver resolver = context.getContentResolver();
        Uri uri1 = Uri.parse(EntriesContract.CONTENT_URI + "/" + entry.id);
        resolver.update(uri1, values, null, null);
        if (entry.tags != null) {
            resolver.delete(EntryTagsContract.CONTENT_URI, SqlBuilder.of("measurement_id = ").append(entry.id).toString(), null);
            for (Iterator<Tag> iterator = entry.tags.iterator(); iterator.hasNext(); ) {
                Tag tag = iterator.next();
                ContentValues entryTagValues = EntryManager.toTagValues(entry, tag);
                Uri uri2 = EntryTagsContract.CONTENT_URI;
                resolver.insert(uri2, entryTagValues);
            }

        }
    }

    @Override
    public void deleteEntry(Entry entry) {
        EntryManager.Holder.INSTANCE.deleteEntry(context, entry);
    }

    @Override
    public List<Entry> getEntries() {
        EntryManager em = EntryManager.Holder.INSTANCE;
        List<Entry> result = em.filteredEntries;
        if (result == null) result = em.entries;
        return result;
    }

    @Override
    public List<Entry> getEntriesByRecordType(RecordType recordType) {
        List<Entry> entries = getEntries();
        ArrayList<Entry> typeEntries = new ArrayList<>();
        for (Entry e : entries) {
            if (e.typeId == recordType.id)
                typeEntries.add(e);
        }
        return  typeEntries;
    }


    @Override
    public Entry getEntryForDay(Calendar date) {
        EntryManager em = EntryManager.Holder.INSTANCE;
        // Both dates are read in the default time zone. The first entry on that day in list order
        // is returned, taken from the filtered list when one is set.
        int year = date.get(Calendar.YEAR);
        int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
        Calendar calendar = Calendar.getInstance();
        Iterator<Entry> iterator = ((em.filteredEntries == null) ? em.entries : em.filteredEntries).iterator();
        while (iterator.hasNext()) {
            Entry m = iterator.next();
            calendar.setTimeInMillis(m.time);
            if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == dayOfYear)
                return m;
        }

        return null;
    }

    @Override
    public Resource<Reminder> getMeasurementById(long reminderId) {
        Iterator<Reminder> iterator = ReminderManager.Holder.INSTANCE.reminders.iterator();
        Reminder r;
        do {
            if (!iterator.hasNext()) {
                r = null;
                break;
            }
            r = iterator.next();
            if (r.id == reminderId)
                break;
        } while (true);
        return new SuccessResult<>(r);
    }

    @Override
    public Resource<List<Reminder>> getMeasurements() {
        ArrayList reminders = ReminderManager.Holder.INSTANCE.reminders;
        return new SuccessResult<>(reminders);
    }

    @Override
    public Resource<List<Tag>> getTags() {
        List tags = TagManager.Holder.INSTANCE.tags;
        return new SuccessResult<>(tags);
    }

    @Override
    public Resource<Tag> getTagById(long tagId) {
        Tag tag = TagManager.Holder.INSTANCE.findById(tagId);
        return new SuccessResult<>(tag);
    }

    @Override
    public SuccessResult updateMeasurement(Reminder reminder) {
        Context context = this.context;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = ReminderManager.toContentValues(reminder.type, reminder.day, reminder.time, reminder.note, reminder.enabled);

        Uri uri1 = Uri.parse(RemindersContract.CONTENT_URI + "/" + reminder.id);
        resolver.update(uri1, values, null, null);
        return new SuccessResult(true);
    }

    @Override
    public SuccessResult addMeasurement(int type, long day, long time, String note) {
        ReminderManager rm = ReminderManager.Holder.INSTANCE;
        Context context = this.context;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = ReminderManager.toContentValues(type, day, time, note, true);
        Uri uri1 = cr.insert(RemindersContract.CONTENT_URI, values);
        Reminder r = new Reminder(Long.valueOf(uri1.getLastPathSegment()), day, time, type, note, true);

        rm.reminders.add(r);
        return new SuccessResult<>(r);
    }

    @Override
    public SuccessResult deleteMeasurement(Reminder reminder) {
        ReminderManager rm = ReminderManager.Holder.INSTANCE;
        Context context = this.context;
        context.getContentResolver().delete(Uri.parse(RemindersContract.CONTENT_URI + "/" + reminder.id), null, null);
        reminder.enabled = false;
        ReminderAlarms.update(context, reminder);
        rm.reminders.remove(reminder);
        return new SuccessResult<>(Boolean.TRUE);
    }

    @Override
    public SuccessResult deleteTag(Tag tag) {
        TagManager tm = TagManager.Holder.INSTANCE;
        tm.deleteTag(context, tag);

        for (Entry e : EntryManager.Holder.INSTANCE.entries) {
            e.tags.remove(tag);
        }

        ArrayList<Filter> filters = FilterManager.Holder.INSTANCE.filters;
        if (filters != null) {
            for (Filter f : filters) {
                List<Tag> tags = f.tags;
                if (tags != null)
                    tags.remove(tag);
            }
        }

        return  new SuccessResult(true);
    }

    @Override
    public List<Filter> getFilters() {
        return FilterManager.Holder.INSTANCE.filters;
    }

    @Override
    public Filter getFilterById(long filterId) {
        Iterator<Filter> iterator = FilterManager.Holder.INSTANCE.filters.iterator();
        Filter f;
        do {
            if (!iterator.hasNext()) {
                f = null;
                break;
            }
            f = iterator.next();
            if (f.id == filterId)
                break;
        } while (true);
        return  f;
    }

    @Override
    public Filter addFilter(String name, long fromDate, long toDate, boolean fromDateEnabled, boolean toDateEnabled, long fromTime, long toTime, int lastDays, boolean lastDaysEnabled, ArrayList assignedTags, boolean tagsEnabled, boolean allowUntagged, ArrayList assignedTypes, boolean recordTypesEnabled, boolean requireAllTags) {
        FilterManager fm = FilterManager.Holder.INSTANCE;
        Context context = this.context;
        User currentUser = UserManager.Holder.INSTANCE.currentUser;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = FiltersContract.CONTENT_URI;
        ContentValues values = FilterManager.toContentValues(name, fromDate, toDate, fromDateEnabled, toDateEnabled, fromTime, toTime, false, false, lastDays, lastDaysEnabled, currentUser.id, tagsEnabled, allowUntagged, requireAllTags);
        Uri uri1 = resolver.insert(uri, values);
        Filter filter = new Filter(Long.valueOf(uri1.getLastPathSegment()), currentUser.id, fromDate, toDate, fromDateEnabled, toDateEnabled, fromTime, toTime, false, false, lastDays, lastDaysEnabled, tagsEnabled, allowUntagged, recordTypesEnabled, requireAllTags, name);
        filter.tags = assignedTags;
        filter.recordTypes = assignedTypes;
        FilterManager.insertTagLinks(filter, resolver);
        FilterManager.insertRecordTypeLinks(filter, resolver);
        fm.filters.add(filter);
        return filter;
    }

    @Override
    public void deleteFilter(Filter filter) {
        FilterManager fm = FilterManager.Holder.INSTANCE;
        Context context = this.context;
        ContentResolver resolver = context.getContentResolver();
        long filterId = filter.id;
        String filterIdString = String.valueOf(filterId);
        String selection = "filter_id=?";
        String selectionArgs[] = { filterIdString };
        resolver.delete(FilterTagsContract.CONTENT_URI, selection, selectionArgs);
        resolver.delete(FilterRecordTypesContract.CONTENT_URI, selection, selectionArgs);
        Uri uri = Uri.parse(FiltersContract.CONTENT_URI + "/" + filterId);
        resolver.delete(uri, null, null);
        fm.filters.remove(filter);
    }

    @Override
    public void updateFilter(Filter filter) {
        FilterManager fm = FilterManager.Holder.INSTANCE;
        Context context = this.context;
        ContentValues values = FilterManager.toContentValues(filter.name, filter.fromDate, filter.toDate, filter.fromDateEnabled, filter.toDateEnabled, filter.fromTime, filter.toTime, filter.fromTimeEnabled, filter.toTimeEnabled, filter.lastDays, filter.lastDaysEnabled, filter.userId, filter.tagsEnabled, filter.allowUntagged, filter.requireAllTags);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(FiltersContract.CONTENT_URI + "/" + filter.id);
        resolver.update(uri, values, null, null);
        resolver.delete(FilterTagsContract.CONTENT_URI, SqlBuilder.of("filter_id = ").append(filter.id).toString(), null);
        resolver.delete(FilterRecordTypesContract.CONTENT_URI, SqlBuilder.of("filter_id = ").append(filter.id).toString(), null);
        FilterManager.insertTagLinks(filter, resolver);
        FilterManager.insertRecordTypeLinks(filter, resolver);
    }

    /**
     * Keeps the entries matched by the rules: all of them when matchAll is set, any of them otherwise.
     */
    @Override
    public void applyFilters(ArrayList filters, boolean matchAll) {
        // Always filters the full entry list, never a previous filtered view, so rules do not
        // stack across calls.
        EntryManager em = EntryManager.Holder.INSTANCE;
        ArrayList<Entry> prev = em.entries;
        ArrayList<Entry> filtered;
        // With no loaded entries, filtered is null and the filtered view is cleared.
        if (prev != null) {
            filtered = new ArrayList<>();
            for (Entry m : prev) {
                Iterator iter = filters.iterator();
                // goodMeasurement decides whether the entry is kept. allMatched records, in
                // matchAll mode, that at least one rule has passed so far.
                boolean goodMeasurement = false;
                boolean allMatched = false;
                while (true) {
                    if (iter.hasNext()) {
                        FilterRule f = (FilterRule) iter.next();
                        boolean goodMeasurementByFilter = false;
                        // Each bound is rebuilt by DateUtils from the entry and the rule's time or
                        // date before it is compared with the entry's timestamp.
                        Calendar date1 = DateUtils.withTimeOfDay(m, f.fromTime);
                        long timestamp = m.time;
                        // Any failed test breaks out of this block with goodMeasurementByFilter
                        // still false. Reaching the end means every enabled test in this rule
                        // passed.
                        check:
                        {
                            if (f.fromTimeEnabled && timestamp < date1.getTimeInMillis()) break check;
                            date1 = DateUtils.withTimeOfDay(m, f.toTime);
                            if (f.toTimeEnabled && timestamp > date1.getTimeInMillis()) break check;
                            date1 = DateUtils.withDate(m, f.fromDate);
                            if (f.fromDateEnabled && timestamp < date1.getTimeInMillis()) break check;
                            date1 = DateUtils.withDate(m, f.toDate);
                            if (f.toDateEnabled && timestamp > date1.getTimeInMillis()) break check;
                            // Keeps entries newer than lastDays days before now. Example: lastDays
                            // 7 gives a cutoff 7 × 86400000 = 604800000 ms before now. The long
                            // literal keeps the product in long arithmetic.
                            if (f.lastDaysEnabled && timestamp < System.currentTimeMillis() - f.lastDays * 86400000L) break check;
                            if (f.tagsEnabled) {
                                List<Tag> tags = m.tags;
                                // An untagged entry passes the tag test only when allowUntagged is
                                // set. A tagged entry is checked against the rule's tags below.
                                if (tags.size() == 0 && !f.allowUntagged) break check;
                                if (tags.size() > 0) {
                                    List<Tag> ruleTags = f.tags;
                                    if (ruleTags != null) {
                                        // With requireAllTags set, one missing rule tag makes
                                        // contains false and stops the loop. Otherwise any rule
                                        // tag found makes it true. Example: entry tags [a], rule
                                        // tags [a, b] passes in any-mode and fails in all-mode. An
                                        // empty rule tag list leaves contains false, so tagged
                                        // entries fail.
                                        boolean containsAll = f.requireAllTags;
                                        boolean contains = false;
                                        for (Tag t : ruleTags) {
                                            boolean ownContain = tags.contains(t);
                                            if (containsAll) {
                                                if (!ownContain) {
                                                    contains = false;
                                                    break;
                                                }
                                            } else if (!ownContain) {
                                                continue;
                                            }
                                            contains = true;
                                        }
                                        if (!contains) break check;
                                    }
                                }
                            }

                            // Passes if any listed record type has the entry's type id. A null
                            // list skips this test.
                            if (f.recordTypesEnabled) {
                                List<RecordType> types = f.recordTypes;
                                if (types != null) {
                                    boolean hasType = false;
                                    for (RecordType rt : types) {
                                        if (rt.id == m.typeId)
                                            hasType = true;
                                    }
                                    if (!hasType) break check;
                                }
                            }
                            goodMeasurementByFilter = true;
                        }
                        // In matchAll mode a passing rule moves on to the next one. A failing rule
                        // falls through with goodMeasurement false, so the entry is dropped at
                        // once.
                        if (matchAll) {
                            if (goodMeasurementByFilter) {
                                allMatched = true;
                                continue;
                            }
                        } else {
                            // In any-mode a failing rule moves on to the next, and the first
                            // passing rule keeps the entry.
                            if (!goodMeasurementByFilter) {
                                continue;
                            }
                            goodMeasurement = true;
                        }
                    } else {
                        // Reached once every rule has been read. In matchAll mode this keeps the
                        // entry only if at least one rule passed, so an empty rule list keeps
                        // nothing. In any-mode allMatched is still false here, so the entry is
                        // dropped.
                        goodMeasurement = allMatched;
                    }
                    if (goodMeasurement) filtered.add(m);
                    break;
                }
            }

            // An empty result is stored as null, which makes getEntries fall back to the full list
            // rather than show nothing.
            if (filtered.size() == 0) filtered = null;
        } else {
            filtered = null;
        }
        // The message appears only when rules were given and nothing matched. An empty rule list
        // also leaves filtered null, but silently.
        if (filters.size() != 0 && filtered == null)
            Toast.makeText(context, R.string.no_data_match_filter_criteria_, Toast.LENGTH_LONG).show();
        em.filteredEntries = filtered;
    }

    @Override
    public void clearUserData(User user) {
        EntryManager.Holder.INSTANCE.deleteUserEntries(this.context, user);
        TagManager tm = TagManager.Holder.INSTANCE;
        Context context = this.context;
        for (Tag tag : TagManager.loadTags(context, user.id)) {
            tm.deleteTag(context, tag);
        }

        FilterManager.Holder.INSTANCE.deleteUserFilters(this.context, user);
    }

    @Override
    public void importCsv(File f) {
        Importer importer = !f.getName().endsWith("csv") && !f.getName().endsWith("CSV") ? new XlsImporter(context) : new CsvImporter(context);
        try (FileInputStream stream = new FileInputStream(f)) {
            // The file is parsed before anything is deleted, so a parse exception leaves the
            // current user's data in place.
            Importer.ImportData data = importer.parse(stream);
            stream.close();
            clearUserData(UserManager.Holder.INSTANCE.currentUser);
            // Record types and tags are added before entries because importEntries looks both up
            // by name in the cached lists. reloadData then rebuilds every list from the provider.
            importRecordTypes(data);
            importTags(data);
            importEntries(data);
            reloadData(context, UserManager.Holder.INSTANCE.currentUser);
            (new BackupScheduler()).schedule();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all cached data for the user and marks the repository as loaded. Tags come first,
     * because each entry's tags are resolved through TagManager.findById.
     */
    public void reloadData(Context context, UserIdentity user) {

        TagManager tm = TagManager.Holder.INSTANCE;
        tm.tags = TagManager.loadTags(context, user.id);

        EntryManager em = EntryManager.Holder.INSTANCE;
        // The entry's time is read from the "hour" column, and its first_day_of_period flag is
        // stored as an int and converted by BooleanConverter.
        Cursor cur = context.getContentResolver().query(EntriesContract.CONTENT_URI, EntriesContract.PROJECTION, SqlBuilder.of("user_id = ").append(user.id).toString(), null, null);
        ArrayList<Entry> measurements = new ArrayList<>();

        if (cur.moveToFirst()) {
            TagManager tagManager = TagManager.Holder.INSTANCE;
            do {
                Entry entry = new Entry(cur.getLong(cur.getColumnIndex("_id")),
                        cur.getLong(cur.getColumnIndex("user_id")),
                        cur.getLong(cur.getColumnIndex("type_id")),
                        cur.getDouble(cur.getColumnIndex("value")), cur.getLong(cur.getColumnIndex("hour")),
                        cur.getString(cur.getColumnIndex("description")), null,
                        BooleanConverter.fromInt(cur.getInt(cur.getColumnIndex("first_day_of_period"))).booleanValue());
                // Each entry runs its own query for its tag links, so loading costs one extra
                // query per entry.
                Cursor tagCursor = context.getContentResolver()
                        .query(EntryTagsContract.CONTENT_URI, EntryTagsContract.PROJECTION, "measurement_id =?", new String[]{String.valueOf(entry.id)}, null);
                ArrayList<Tag> entryTags = new ArrayList<>();
                if (tagCursor.moveToFirst()) {
                    do {
                        entryTags.add(tagManager.findById(tagCursor.getLong(tagCursor.getColumnIndex("tag_id"))));
                    } while (tagCursor.moveToNext());
                }
                tagCursor.close();
                entry.tags = entryTags;
                measurements.add(entry);
            } while (cur.moveToNext());
        }

        cur.close();
        // Any earlier filtered view is dropped, so getEntries returns the reloaded list. The list
        // is sorted before it is stored.
        em.filteredEntries = null;
        Collections.sort(measurements);
        em.entries = measurements;

        RecordTypeManager rtm = RecordTypeManager.Holder.INSTANCE;
        // The record types are replaced under the manager's lock. A user with none gets one
        // default record type, named from the temperature string in the pink accent colour, with
        // fixed settings.
        synchronized (rtm) {
            rtm.recordTypes.clear();
            rtm.recordTypes = RecordTypeManager.loadRecordTypes(context, user);
            if (rtm.recordTypes.isEmpty()) {
                int color = context.getResources().getColor(R.color.szyk_pink_accent);
                rtm.addRecordType(context, user, context.getString(R.string.temperature), color, true, true, 3, 33, 43, 2, 20);
            }
        }

        // Filters are loaded after tags and record types because their links are resolved through
        // getTagById and getRecordTypeById, which read those cached lists.
        FilterManager fm = FilterManager.Holder.INSTANCE;
        fm.filters.clear();
        fm.filters = FilterManager.loadFilters(context, user);
        for (Filter f : fm.filters) {
            Cursor cur2 = context.getContentResolver().query(FilterTagsContract.CONTENT_URI, FilterTagsContract.PROJECTION, SqlBuilder.of("filter_id = ").append(f.id).toString(), null, null);
            // A filter with no link rows keeps whatever tags or recordTypes loadFilters gave it,
            // because the field is assigned only when rows exist.
            if (cur2.moveToFirst()) {
                ArrayList<Tag> tags = new ArrayList<>();
                do {
                    Resource<Tag> resource = App.instance.dataSource.getTagById(cur2.getLong(cur2.getColumnIndex("tag_id")));
                    tags.add(new Task<>(resource).get());
                } while (cur2.moveToNext());
                f.tags = tags;
            }
            cur2.close();
            Cursor cur3 = context.getContentResolver().query(FilterRecordTypesContract.CONTENT_URI, FilterRecordTypesContract.PROJECTION, SqlBuilder.of("filter_id = ").append(f.id).toString(), null, null);
            if (cur3.moveToFirst()) {
                ArrayList<RecordType> types = new ArrayList<>();
                do {
                    types.add(App.instance.dataSource.getRecordTypeById(cur3.getLong(cur3.getColumnIndex("record_type_id"))));
                } while (cur3.moveToNext());
                f.recordTypes = types;
            }
            cur3.close();
        }

        ReminderManager rm = ReminderManager.Holder.INSTANCE;
        // The reminder list is emptied and refilled in place rather than replaced.
        // ReminderAlarms.update is then called for each loaded reminder.
        rm.reminders.clear();
        ReminderManager.loadReminders(context, user, rm.reminders);

        for (Reminder r : rm.reminders) {
            ReminderAlarms.update(context, r);
        }

        // Set last, so initialize returns early only after a full reload has finished without
        // throwing.
        dataLoaded = true;
    }
}
