/*
 * Scrolls a lazy grid to a target index and focuses that item; onDone runs on every path except a
 * null target.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester

class GridFocusCoroutine(
    private val targetIndex: Int?,
    private val items: List<*>,
    private val fallbackRequester: FocusRequester?,
    private val onDone: () -> Unit,
    private val gridState: LazyGridState,
    private val requesters: List<FocusRequester>,
    private val defaultRequester: FocusRequester,
) {
    suspend operator fun invoke() {
        // A null target returns without calling onDone.
        val index = targetIndex ?: return
        if (items.isEmpty()) {
            fallbackRequester?.requestFocus()
            onDone()
            return
        }
        // Clamps the index, e.g. 12 with 5 items becomes 4; if requesters is shorter than items,
        // defaultRequester takes focus.
        val safeIndex = index.coerceIn(0, items.lastIndex)
        gridState.scrollToItem(safeIndex)
        requesters.getOrNull(safeIndex)?.requestFocus() ?: defaultRequester.requestFocus()
        onDone()
    }
}
