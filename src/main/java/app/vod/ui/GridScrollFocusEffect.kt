/*
 * Scrolls the grid to its first item, then focuses the first requester, or the fallback when items
 * is empty.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester

suspend fun GridScrollFocusEffect(
    gridState: LazyGridState,
    items: List<FocusRequester>,
    fallbackRequester: FocusRequester,
) {
    gridState.scrollToItem(0, 0)
    (items.firstOrNull() ?: fallbackRequester).requestFocus()
}
