/*
 * Runs tap detection in a pointer input scope and wraps onTap in a FocusTapCallback whose kind
 * depends on this handler's kind: 0 maps to 0, 1 to 3, 2 to 4 and any other to 5. Kinds 0 and 1
 * reach FocusTapCallback's branch that requires a non-null action, so they need a non-null onTap.
 */
package app.player2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class TapGestureHandler(
    private val kind: Int,
    private val onTap: (() -> Unit)?,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        when (kind) {
            0 -> detectTapGestures(onTap = FocusTapCallback(0, onTap))
            1 -> detectTapGestures(onTap = FocusTapCallback(3, onTap))
            2 -> detectTapGestures(onTap = FocusTapCallback(4, onTap))
            else -> detectTapGestures(onTap = FocusTapCallback(5, onTap))
        }
    }
}
