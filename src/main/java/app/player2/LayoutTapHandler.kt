/*
 * Turns each tap into a call on a LayoutTapLambda built from onTap and the three shared states, so
 * pointer input installed with this handler updates those states.
 */
package app.player2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class LayoutTapHandler(
    private val onTap: () -> Unit,
    private val isExpanded: MutableState<Boolean>,
    private val pendingIndex: MutableState<Int>,
    private val selectedItem: MutableState<Int>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only onTap is set; double-tap, long-press and press callbacks keep detectTapGestures'
        // defaults.
        detectTapGestures(onTap = LayoutTapLambda(onTap, isExpanded, pendingIndex, selectedItem))
    }
}
