/*
 * Keeps one shared list of tags and reads and deletes tag rows through the content resolver.
 * loadTags builds a fresh list for one user without touching the shared list. deleteTag removes
 * the link rows, then the tag row, then the tag from the list. findById searches only what is
 * already in the list.
 */
package happy.hacking;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/** The current user's tags. */
public class TagManager {
    /**
     * Holder idiom: INSTANCE is created when Holder is first used, so there is one TagManager per
     * process.
     */
    static class Holder {
        static final TagManager INSTANCE = new TagManager();
    }

    public ArrayList<Tag> tags = new ArrayList<>();

    public static ArrayList<Tag> loadTags(Context context, long userId) {
        ArrayList<Tag> tags = new ArrayList<>();
        // The user id goes in as a ? argument. Each returned row becomes one Tag built from its
        // tag_name and _id columns.
        Cursor cur = context.getContentResolver().query(TagsContract.CONTENT_URI, null, "user_id=?", new String[]{String.valueOf(userId)}, null);
        while (cur.moveToNext()) {
            tags.add(new Tag(cur.getString(cur.getColumnIndexOrThrow("tag_name")), cur.getLong(cur.getColumnIndexOrThrow("_id"))));
        }
        cur.close();
        return tags;
    }

    /** Deletes the tag's row and its links to entries and filters. */
    public void deleteTag(Context context, Tag tag) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = {String.valueOf(tag.getId())};
        // Link rows are removed before the tag row, so no entry or filter is left pointing at a
        // tag id whose row is gone.
        resolver.delete(EntryTagsContract.CONTENT_URI, "tag_id=?", args);
        resolver.delete(FilterTagsContract.CONTENT_URI, "tag_id=?", args);
        // The single row is addressed by appending the id to the tags URI, for example CONTENT_URI
        // + "/7" for id 7.
        resolver.delete(Uri.parse(TagsContract.CONTENT_URI + "/" + tag.getId()), null, null);
        // Matching uses Tag.equals, so the listed tag with this id is removed even if its name
        // differs.
        tags.remove(tag);
    }

    /**
     * Linear search of the in-memory list; returns null when no tag has the id.
     */
    public Tag findById(long id) {
        for (Tag tag : tags) {
            if (tag.getId() == id) return tag;
        }
        return null;
    }
}
