/*
 * Resource for a call that succeeded; data is its value.
 */
package happy.hacking;

/** A data call that succeeded with its value. */
public class SuccessResult<T> extends Resource<T> {
    public SuccessResult(T data) {
        super(data);
    }
}
