/*
 * The device's API level, read once; null off Android, where android.os.Build is missing.
 */
package platform;

public final class PlatformVersion {
    public static final Integer apiLevel = read();

    static Integer read() {
        try {
            return android.os.Build.VERSION.SDK_INT;
        } catch (Throwable offAndroid) {
            return null;
        }
    }
}
