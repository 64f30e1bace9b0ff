/*
 * Build-time switches.
 */
package config;

public final class AppFlags {
    /** When true, the WebView clients inject no bridging script. */
    public static boolean scriptInjectionDisabled = false;
}
