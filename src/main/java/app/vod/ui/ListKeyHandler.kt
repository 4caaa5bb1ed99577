/*
 * Key handler for an element next to a grid. Up scrolls the grid to the remembered selectedIndex
 * and focuses that row's requester, down focuses downFocusRequester, confirm calls onSelect, and
 * back returns focus toward the list. Only key-down events are examined, so every key-up returns
 * false.
 */
package app.vod.ui

import android.view.KeyEvent
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ListKeyHandler(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val focusRequester: FocusRequester?,
    private val fallbackFocusRequester: FocusRequester,
    private val onSelect: () -> Unit,
    private val downFocusRequester: FocusRequester,
    private val rowItems: List<FocusRequester>,
    private val gridState: LazyGridState,
    private val selectedIndex: MutableIntState
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        if (nativeEvent.action != KeyEvent.ACTION_DOWN) return false
        return when (nativeEvent.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // With no items there is nothing to scroll to; if focusRequester is also null, the
                // key is still consumed but focus stays.
                if (items.isEmpty()) {
                    focusRequester?.requestFocus()
                } else {
                    // Clamped into the list range so scrollToItem gets a valid position, e.g. -1
                    // becomes 0, and 9 with 5 items becomes 4.
                    val index = selectedIndex.intValue
                        .coerceAtLeast(0)
                        .coerceAtMost(items.lastIndex)
                    // Index 0 targets downFocusRequester. A missing rowItems entry yields null,
                    // which ScrollToItemFocusCoroutine replaces with downFocusRequester as well.
                    val targetFocus = if (index == 0) downFocusRequester else rowItems.getOrNull(
                        index
                    )
                    scope.launch {
                        ScrollToItemFocusCoroutine(
                            kind = 1,
                            label = null,
                            gridState = gridState,
                            index = index,
                            focusRequester = targetFocus,
                            fallbackFocusRequester = downFocusRequester
                        )()
                    }
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                downFocusRequester.requestFocus()
                true
            }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                onSelect()
                true
            }
            KeyEvent.KEYCODE_BACK -> {
                // An empty list moves focus to focusRequester, or to the fallback when that is
                // null.
                if (items.isEmpty()) (focusRequester ?: fallbackFocusRequester).requestFocus()
                else scope.launch {
                    GridScrollFocusEffect(
                        gridState = gridState,
                        items = rowItems,
                        fallbackRequester = fallbackFocusRequester
                    )
                }
                true
            }
            else -> false
        }
    }
}
