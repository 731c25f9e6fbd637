/*
 * Receives a delivered result, either parsed or passed on as given.
 */
package lifecycle;

public interface ResultCallback {
    void onResult(Object result);
}
