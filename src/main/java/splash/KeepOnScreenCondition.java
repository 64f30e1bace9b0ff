/*
 * The splash screen's keep-on-screen condition: the splash stays up while shouldKeepOnScreen()
 * returns true.
 */
package splash;

public interface KeepOnScreenCondition {
    boolean shouldKeepOnScreen();
}
