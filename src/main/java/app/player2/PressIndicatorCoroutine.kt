package app.player2

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * Marks the press and its index, then waits for the release.
 */
class PressIndicatorCoroutine(
    private val index: Int,
    private val isPressed: MutableState<Boolean>,
    private val pressedIndex: MutableIntState
) : suspend PressGestureScope.(Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        isPressed.value = true
        pressedIndex.intValue = index
        // Suspends until release or cancellation, then clears the pressed flag.
        scope.tryAwaitRelease()
        isPressed.value = false
    }
}
