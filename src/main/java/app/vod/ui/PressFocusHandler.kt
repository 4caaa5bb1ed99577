/*
 * Handles a press by starting focus and bring-into-view in a separate coroutine, then holding the
 * gesture until release.
 */
package app.vod.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PressFocusHandler(
    private val coroutineScope: CoroutineScope,
    private val focusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester,
) {
    /**
     * Launching instead of calling directly lets focusing run while this suspends in
     * tryAwaitRelease until the press ends or is canceled.
     */
    suspend operator fun invoke(pressScope: PressGestureScope, offset: Offset) {
        coroutineScope.launch {
            FocusAndBringIntoViewCoroutine(focusRequester, bringIntoViewRequester).invoke()
        }
        pressScope.tryAwaitRelease()
    }
}
