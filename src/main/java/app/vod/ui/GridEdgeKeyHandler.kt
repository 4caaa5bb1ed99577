/*
 * Handles key-down events for the cell at position index in a grid with columns columns. Back
 * either launches a coroutine that scrolls back toward the top, for any cell after the first, or
 * moves focus out of the grid, for the first cell. Left on the first column and up on the first
 * row also move focus out. Up and back prefer backRequester when it is non-null, while left always
 * uses fallbackRequester. All other keys pass through unconsumed.
 */
package app.vod.ui

import kotlinx.coroutines.launch

/**
 * Key handler for grid navigation.
 * 
 * Handles back and DPAD navigation for grid cells.
 */
class GridEdgeKeyHandler(
    val index: Int,
    val scope: kotlinx.coroutines.CoroutineScope,
    val backRequester: androidx.compose.ui.focus.FocusRequester?,
    val fallbackRequester: androidx.compose.ui.focus.FocusRequester,
    val columns: Int,
    val gridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    val targetRequester: androidx.compose.ui.focus.FocusRequester
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val keyEvent = event.nativeKeyEvent
        if (keyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        
        // Back key
        if (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // ScrollToTopFocusCoroutine gets gridState and targetRequester; the launch is not
            // awaited, so the key is consumed before any scroll happens.
            if (index != 0) {
                scope.launch(block = ScrollToTopFocusCoroutine(gridState, targetRequester))
            } else {
                (backRequester ?: fallbackRequester).requestFocus()
            }
            return true
        }
        
        // Left key - first column
        if (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
            // With columns = 4, indices 0, 4 and 8 count as the first column; columns must be
            // nonzero, since a zero divisor makes the remainder throw.
            if (index % columns == 0) {
                fallbackRequester.requestFocus()
                return true
            }
        }
        
        // Up key - first row
        if (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
            // With columns = 4, indices 0 through 3 are the first row.
            if (index < columns) {
                (backRequester ?: fallbackRequester).requestFocus()
                return true
            }
        }
        
        // Keys not matched above, and left or up away from the edges, go on to normal focus
        // search.
        return false
    }
}
