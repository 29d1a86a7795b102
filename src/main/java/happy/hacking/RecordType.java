/*
 * Holds one row of record_types. Equality and hashing use the id alone, so any two types still
 * carrying id 0, as Importer builds them, count as equal.
 */
package happy.hacking;

/** A kind of record a user keeps. Two record types are equal when their ids are. */
public class RecordType {
    public long id;
    public long userId;
    public String name;
    public int color;
    public boolean visible;
    public boolean enabledByDefault;
    public boolean valuable;
    public int chartType;
    public int minValue;
    public int maxValue;
    public int precision;
    public int divisions;

    public RecordType(long id, long userId, String name, int color, boolean visible, boolean enabledByDefault, boolean valuable, int chartType, int minValue, int maxValue, int precision, int divisions) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.color = color;
        this.visible = visible;
        this.enabledByDefault = enabledByDefault;
        this.valuable = valuable;
        this.chartType = chartType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.precision = precision;
        this.divisions = divisions;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses and returns false for null.
        return o instanceof RecordType && ((RecordType) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, as HashMap and HashSet need.
        return Long.hashCode(id);
    }
}
