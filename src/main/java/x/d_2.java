/*
 * The splash screen's keep-on-screen condition: the splash stays up while c() returns true.
 */
package x;

public interface d_2 {
    boolean c();
}
