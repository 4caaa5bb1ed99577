/*
 * Scrolls a grid so the item at index is laid out, then focuses focusRequester, or the fallback
 * when that is null.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester

class ScrollToItemFocusCoroutine(
    private val gridState: LazyGridState,
    private val index: Int,
    private val focusRequester: FocusRequester?,
    private val fallbackFocusRequester: FocusRequester,
    private val label: Any?,
    private val kind: Int
) {
    suspend operator fun invoke() {
        // scrollToItem suspends until the scroll has been applied, so focus is requested only
        // after the target is in place.
        gridState.scrollToItem(index)
        (focusRequester ?: fallbackFocusRequester).requestFocus()
    }
}
