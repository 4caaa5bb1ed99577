/*
 * Detects taps but does nothing with them; the companion keeps one shared instance for callers to
 * reuse.
 */
package app.home.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class NoOpTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {})
    }

    companion object {
        val instance = NoOpTapHandler()
    }
}
