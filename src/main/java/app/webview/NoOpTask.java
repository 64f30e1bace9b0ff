/*
 * Has no effect when run; usable wherever a Runnable is required but no action is.
 */
package app.webview;

/** A Runnable that does nothing. */
public final class NoOpTask implements Runnable {
    @Override
    public void run() {
        // intentionally empty
    }
}
