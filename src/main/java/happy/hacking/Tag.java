/*
 * A tag with a fixed id and a public, editable name.
 */
package happy.hacking;

/** A user's tag. Two tags are equal when their ids are; the name may change. */
public class Tag {
    public String name;
    private final long id;

    public Tag(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    /**
     * Only ids are compared, so List.remove and equals still match a renamed tag; hashCode hashes
     * that same id, keeping the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && ((Tag) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
