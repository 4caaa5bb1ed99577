package app.boot

import android.graphics.Rect
import app.window.WindowBounds

/**
 * Value type compared by bounds and density. The Rect constructor wraps its argument in
 * WindowBounds before storing it.
 */
public class WindowMetrics(
    internal val bounds: WindowBounds,
    public val density: Float,
) {

    /**
     * Creates an instance of [WindowMetrics].
     *
     * @param bounds window bounds in pixels
     * @param density screen density
     */
    public constructor(
        bounds: Rect,
        density: Float,
    ) : this(WindowBounds(bounds), density)

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any other type returns false here, so the cast below cannot fail.
        if (javaClass != other?.javaClass) return false

        other as WindowMetrics

        if (bounds != other.bounds) return false
        if (density != other.density) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = bounds.hashCode()
        result = 31 * result + density.hashCode()
        return result
    }

    override fun toString(): String {
        return "WindowMetrics(_bounds=$bounds, density=$density)"
    }
}
