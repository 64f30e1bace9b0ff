/*
 * Receives the parsed result of a launcher registered with BaseActivity.registerForResult.
 */
package base;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
