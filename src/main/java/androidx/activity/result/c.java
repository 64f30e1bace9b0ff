/*
 * Receives the parsed result of a launcher registered with BaseActivity.registerForResult.
 */
package androidx.activity.result;

public interface c {
    void a(Object result);
}
