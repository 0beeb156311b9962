/*
 * Single-method callback that hands back one result of type T.
 */
package callback;

public interface IccidCallback<T> {
    void onResult(T result);
}
