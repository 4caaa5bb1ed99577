/*
 * Click-style callback that moves focus at once to an optional requester. It then scrolls the grid
 * to a given index in the background and focuses nextFocusRequester there, or the fallback when
 * none is given.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FocusAndScrollAction(
    private val focusRequester: FocusRequester?,
    private val scope: CoroutineScope,
    private val gridState: LazyGridState,
    private val index: Int,
    private val nextFocusRequester: FocusRequester?,
    private val fallbackFocusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {
        focusRequester?.requestFocus()
        // Launched so invoke returns without waiting for the scroll; the focus set above holds
        // until the coroutine finishes.
        scope.launch {
            ScrollToItemFocusCoroutine(
                kind = 0,
                label = null,
                gridState = gridState,
                index = index,
                focusRequester = nextFocusRequester,
                fallbackFocusRequester = fallbackFocusRequester
            )()
        }
    }
}
