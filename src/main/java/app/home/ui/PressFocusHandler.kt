/*
 * A press callback for tap detection that requests focus on press unless skipFocus is set, then
 * suspends until the press is released or cancelled.
 */
package app.home.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset

class PressFocusHandler(val skipFocus: Boolean, val focusRequester: FocusRequester) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        if (!skipFocus) {
            focusRequester.requestFocus()
        }
        scope.tryAwaitRelease()
    }
}
