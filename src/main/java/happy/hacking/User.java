/*
 * A user plus the settings stored per user: birth date, cycle, period and luteal lengths, and an
 * options number. UserIdentity supplies the id and name.
 */
package happy.hacking;

public class User extends UserIdentity {
    public long birthDate;
    public int cycleLength;
    public int periodLength;
    public int lutealLength;
    public int options;

    public User(long id, String name, long birthDate, int cycleLength, int periodLength, int lutealLength, int options) {
        super(id, name);
        this.birthDate = birthDate;
        this.cycleLength = cycleLength;
        this.periodLength = periodLength;
        this.lutealLength = lutealLength;
        this.options = options;
    }
}
