/*
 * Turns layout passes back on for a LinearLayout by clearing suppressLayout.
 */
package app.player2;

import android.widget.LinearLayout;

public abstract class LayoutUtils {
    public static void resumeLayout(LinearLayout $this$resumeLayout) {
        $this$resumeLayout.suppressLayout(false);
    }
}
