/*
 * Runs tap detection whose press and tap handlers are chosen by kind; each branch pairs a
 * FocusOnPressSuspend built from the focus requester with a FocusTapCallback wrapping onAppClick.
 */
package app.home.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.compose.functions.Supplier0
import app.player2.FocusTapCallback

class AppClickTapHandler(
    val focusRequester: FocusRequester,
    val onAppClick: Supplier0,
    val kind: Int
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Kinds 0, 1 and 2 pick fixed numbers for both handlers, as 1 and 2 for kind 0; any other
        // kind, negative ones included, falls to the else branch with 5 and 12.
        when (kind) {
            0 -> detectTapGestures(
                onPress = FocusOnPressSuspend(focusRequester, null, 1),
                onTap = FocusTapCallback(2, onAppClick)
            )
            1 -> detectTapGestures(
                onPress = FocusOnPressSuspend(focusRequester, null, 2),
                onTap = FocusTapCallback(6, onAppClick)
            )
            2 -> detectTapGestures(
                onPress = FocusOnPressSuspend(focusRequester, null, 3),
                onTap = FocusTapCallback(11, onAppClick)
            )
            else -> detectTapGestures(
                onPress = FocusOnPressSuspend(focusRequester, null, 5),
                onTap = FocusTapCallback(12, onAppClick)
            )
        }
    }
}
