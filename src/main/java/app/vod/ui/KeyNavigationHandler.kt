package app.vod.ui

import android.view.KeyEvent
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Back scrolls the grid to the top (or moves focus out when index is 0);
// Up moves focus out while index is below columnCount.
class KeyNavigationHandler(
    private val index: Int,
    private val scope: CoroutineScope,
    private val exitRequester: FocusRequester?,
    private val firstItemRequester: FocusRequester,
    private val columnCount: Int,
    private val listState: LazyGridState
) : Function1<androidx.compose.ui.input.key.KeyEvent, Boolean> {
    public override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Only ACTION_DOWN (0) is handled. Key-up events return false and stay unconsumed.
        if (native.action != KeyEvent.ACTION_DOWN)
            return false
        if (native.keyCode == KeyEvent.KEYCODE_BACK) {
            // Past the first item, Back scrolls to the top and focuses firstItemRequester. On it,
            // focus goes to exitRequester, or firstItemRequester when that is null.
            if (index != 0) {
                scope.launch(block = ScrollToTopFocusCoroutine(listState, firstItemRequester))
            } else {
                (exitRequester ?: firstItemRequester).requestFocus()
            }
            return true
        }
        // index below columnCount means the item sits in the first row (index 3 in 5 columns), so
        // Up leaves the grid.
        if (native.keyCode == KeyEvent.KEYCODE_DPAD_UP && index < columnCount) {
            (exitRequester ?: firstItemRequester).requestFocus()
            return true
        }
        return false
    }
}
