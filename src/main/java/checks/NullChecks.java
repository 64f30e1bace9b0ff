/*
 * Null checks that name the expression that was null.
 */
package checks;

public final class NullChecks {
    public static void checkNotNullValue(Object value, String expression) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }
}
