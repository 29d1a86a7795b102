/*
 * Mutable id and name pair that User extends with its settings.
 */
package happy.hacking;

public class UserIdentity {
    public long id;
    public String name;

    public UserIdentity(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
