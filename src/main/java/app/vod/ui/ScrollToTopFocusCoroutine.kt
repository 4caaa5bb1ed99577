package app.vod.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

// Scrolls the grid back to its first item, then moves focus to the given requester.
class ScrollToTopFocusCoroutine(
    private val listState: LazyGridState,
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    public override suspend fun invoke(scope: CoroutineScope): Unit {
        // scrollToItem suspends until the jump completes, so focus is requested only after the
        // grid is back at the top.
        listState.scrollToItem(0)
        focusRequester.requestFocus()
    }
}
