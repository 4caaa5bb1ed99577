package app.vod.ui

import android.view.KeyEvent
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Back scrolls the grid to the top (or moves focus out when count is 0);
// Up moves focus out while count is below columnCount.
class KeyNavigationHandler(
    private val count: Int,
    private val scope: CoroutineScope,
    private val leftRequester: FocusRequester?,
    private val rightRequester: FocusRequester,
    private val columnCount: Int,
    private val listState: LazyGridState
) : Function1<androidx.compose.ui.input.key.KeyEvent, Boolean> {
    public override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Only ACTION_DOWN (0) is handled. Key-up events return false and stay unconsumed.
        if (native.action != 0)
            return false
        if (native.keyCode == KeyEvent.KEYCODE_BACK) {
            // With items, Back scrolls to the top and focuses rightRequester. With none, focus
            // goes to leftRequester, or rightRequester when that is null.
            if (count != 0) {
                scope.launch(block = ScrollToTopFocusCoroutine(listState, rightRequester))
            } else {
                val requester = leftRequester ?: rightRequester
                requester.requestFocus()
            }
            return true
        }
        // count below columnCount means every item sits in one row (3 items in 5 columns), so Up
        // leaves the grid.
        if (native.keyCode == KeyEvent.KEYCODE_DPAD_UP && count < columnCount) {
            val requester = leftRequester ?: rightRequester
            requester.requestFocus()
            return true
        }
        return false
    }
}
