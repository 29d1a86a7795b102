/*
 * Abstract holder of a data call's value, read through the public data field.
 */
package happy.hacking;

/** The outcome of a data call, holding its value. */
public abstract class Resource<T> {
    public final T data;

    protected Resource(T data) {
        this.data = data;
    }
}
