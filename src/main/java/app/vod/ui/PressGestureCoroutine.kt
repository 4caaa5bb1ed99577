/*
 * onPress callback for detectTapGestures that starts LoadMoreContinuation for the pressed index in
 * the outer scope, then waits for the pointer to lift or the gesture to be cancelled. Launching in
 * scope returns at once, so the work does not hold up tap detection and keeps running after
 * release.
 */
package app.vod.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import app.player.LoadMoreContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PressGestureCoroutine(
    private val scope: CoroutineScope,
    private val index: Int,
    private val focusRequester: FocusRequester,
    private val nextFocusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester
) : suspend PressGestureScope.(Offset) -> Unit {
    override suspend operator fun invoke(pressGestureScope: PressGestureScope, offset: Offset) {
        scope.launch {
            LoadMoreContinuation(
                index = index,
                focusRequester = focusRequester,
                downFocusRequester = nextFocusRequester,
                bringIntoViewRequester = bringIntoViewRequester,
                dpadCenterHandler = null
            )()
        }
        // The Boolean result, false when the press is cancelled, is ignored.
        pressGestureScope.tryAwaitRelease()
    }
}
