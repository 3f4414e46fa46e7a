/*
 * Callback receiving a result object with an integer status code.
 */
package unnamed;

public interface ResultListener {
    void onResult(Object obj, int code);
}
