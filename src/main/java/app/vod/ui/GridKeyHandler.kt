/*
 * Key handler for a focused grid element that turns D-pad, back, confirm and delete or menu keys
 * into focus moves, scrolling or a select callback. Only key-down presses move focus. Confirm
 * selects on a long press or repeat and records this in selectedState; the matching key-up is
 * consumed only if that flag was set, and then the flag is cleared. Returning true marks an event
 * handled, so Compose stops passing it on.
 */
package app.vod.ui

import android.view.KeyEvent
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GridKeyHandler(
    private val mode: Int,
    private val coroutineScope: CoroutineScope,
    private val upFocusRequester: FocusRequester?,
    private val downFocusRequester: FocusRequester,
    private val onSelect: () -> Unit,
    private val canMoveUp: Boolean,
    private val canMoveDown: Boolean,
    private val selectedState: MutableState<Boolean>,
    private val gridState: LazyGridState,
    private val items: List<Any?>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        return when (nativeEvent.action) {
            KeyEvent.ACTION_DOWN -> when (nativeEvent.keyCode) {
                // When canMoveUp is false the event is left unhandled for other handlers; with a
                // null upFocusRequester the key is still consumed.
                KeyEvent.KEYCODE_DPAD_UP -> if (canMoveUp) {
                    upFocusRequester?.requestFocus()
                    true
                } else false
                KeyEvent.KEYCODE_DPAD_DOWN -> if (canMoveDown) {
                    downFocusRequester.requestFocus()
                    true
                } else false
                KeyEvent.KEYCODE_BACK -> {
                    // Mode 0 jumps focus up, or down when there is no up requester. Any other mode
                    // hands gridState, items and downFocusRequester to GridScrollFocusEffect in a
                    // coroutine.
                    if (mode != 0) {
                        coroutineScope.launch {
                            GridScrollFocusEffect(
                                gridState = gridState,
                                items = items,
                                fallbackRequester = downFocusRequester,
                                label = null,
                                kind = 0
                            )()
                        }
                    } else {
                        (upFocusRequester ?: downFocusRequester).requestFocus()
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER -> {
                    // A plain short press returns false and is left to other handlers.
                    val isLongPressOrRepeat =
                        nativeEvent.isLongPress || nativeEvent.repeatCount > 0
                    // A held confirm key selects only once until the key is released
                    if (isLongPressOrRepeat && !selectedState.value) {
                        selectedState.value = true
                        onSelect()
                        true
                    } else false
                }
                // These keys select on every key-down, repeats included, with no once-per-hold
                // guard.
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_FORWARD_DEL -> {
                    onSelect()
                    true
                }
                else -> false
            }
            // Returns true only for the release that follows a held-confirm selection, so that
            // release is consumed here too.
            KeyEvent.ACTION_UP -> {
                val wasSelected = selectedState.value
                selectedState.value = false
                wasSelected
            }
            else -> false
        }
    }
}
