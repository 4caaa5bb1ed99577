package app.ui.theme;

import androidx.compose.animation.core.CubicBezierEasing;

/**
 * Easing curves used by the app's animations.
 */

public abstract class AppEasing {
    /**
     * Control points (0, 0) and (0.2, 1): motion starts at full speed and decelerates into the end
     * value.
     */
    public static final CubicBezierEasing standardEasing = new CubicBezierEasing(0f, 0f, 0.2f, 1f);
}
