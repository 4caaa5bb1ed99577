package app.ui.theme

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.LayoutDirection

/**
 * Closes the given path's current contour; size and layout direction are ignored, so the result
 * never depends on them.
 */
object PathCloser : Function3<Path, Size, LayoutDirection, Unit> {
    override fun invoke(path: Path, size: Size, direction: LayoutDirection) {
        path.close()
    }
}
