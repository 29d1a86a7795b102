/*
 * Wraps a Resource; get returns that Resource's data, whatever its subclass.
 */
package happy.hacking;

/** Hands out the value of a finished data call. */
public class Task<T> {
    private final Resource<T> resource;

    public Task(Resource<T> resource) {
        this.resource = resource;
    }

    public T get() {
        return resource.data;
    }
}
