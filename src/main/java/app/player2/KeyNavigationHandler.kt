/*
 * Turns Compose key events into list navigation: back, menu and settings call onBack, up and down
 * move selectedIndex within items, and center or enter pass the current index to onSelect. Up and
 * down also set isNavigating. Pressing down on the last item while hasMore is true does not move
 * the index. Instead it stores items.size in itemCount and calls onReachEnd. Keys not handled here
 * return false, so other handlers can still take them.
 */
package app.player2

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class KeyNavigationHandler(
    private val onBack: () -> Unit,
    private val items: List<*>,
    private val hasMore: Boolean,
    private val onReachEnd: () -> Unit,
    private val onSelect: (Int) -> Unit,
    private val isNavigating: MutableState<Boolean>,
    private val selectedIndex: MutableIntState,
    private val itemCount: MutableState<Int>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override operator fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Only ACTION_DOWN acts, so each press acts once. Key-up events are left unconsumed.
        if (keyEvent.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return false
        return when (keyEvent.nativeKeyEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> { onBack(); true }
            KeyEvent.KEYCODE_MENU -> { onBack(); true }
            KeyEvent.KEYCODE_SETTINGS -> { onBack(); true }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // An empty list consumes down but leaves the navigating flag and the index
                // unchanged.
                if (items.isEmpty()) return true
                isNavigating.value = true
                // With 5 items and index 4, down stores 5 in itemCount and asks for more. Without
                // hasMore, 5 is clamped back to 4.
                if (selectedIndex.intValue >= items.lastIndex && hasMore) {
                    itemCount.value = items.size
                    onReachEnd()
                } else {
                    selectedIndex.intValue = (selectedIndex.intValue + 1).coerceAtMost(items.lastIndex.coerceAtLeast(0))
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                isNavigating.value = true
                selectedIndex.intValue = (selectedIndex.intValue - 1).coerceAtLeast(0)
                true
            }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> { onSelect(selectedIndex.intValue); true }
            else -> false
        }
    }
}
