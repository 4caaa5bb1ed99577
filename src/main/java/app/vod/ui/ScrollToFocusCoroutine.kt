/*
 * Scrolls a grid to a target item, focuses it and then signals completion through onDone.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester

suspend fun ScrollToFocusCoroutine(
    targetIndex: Int?,
    items: List<*>,
    onDone: () -> Unit,
    gridState: LazyGridState,
    requesters: List<FocusRequester>,
    fallbackRequester: FocusRequester,
) {
    // A null target returns without calling onDone.
    if (targetIndex == null) return
    if (items.isEmpty()) {
        onDone()
        return
    }

    // Clamped to the list, e.g. 9 with five items becomes 4; focus follows the suspending scroll
    // and falls back when no requester sits there.
    val targetIndex = targetIndex.coerceIn(0, items.lastIndex)
    gridState.scrollToItem(targetIndex)

    requesters.getOrNull(targetIndex)?.requestFocus() ?: fallbackRequester.requestFocus()

    onDone()
}
