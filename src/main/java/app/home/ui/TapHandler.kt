/*
 * A pointer-input handler that runs tap detection. A press requests focus through
 * PressFocusHandler unless skipFocus is set, and a long press calls onLongClick only without
 * skipFocus. A tap calls onSelectedClick when skipFocus is set and onClick otherwise.
 */
package app.home.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class TapHandler(
    val skipFocus: Boolean,
    val onLongClick: () -> Unit,
    val focusRequester: FocusRequester,
    val onClick: () -> Unit,
    val onSelectedClick: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { if (!skipFocus) onLongClick.invoke() },
            onPress = PressFocusHandler(skipFocus, focusRequester),
            onTap = { if (skipFocus) onSelectedClick.invoke() else onClick.invoke() },
        )
    }
}
