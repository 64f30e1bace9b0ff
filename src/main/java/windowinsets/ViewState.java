/*
 * Per-view state shared by the window insets helpers, keyed weakly by view.
 */
package windowinsets;

import java.util.WeakHashMap;

public final class ViewState {
    public static final WeakHashMap registry = new WeakHashMap();
}
