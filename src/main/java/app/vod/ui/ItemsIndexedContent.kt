/*
 * Composes one history grid cell: for the item at index, it wires focus, builds key and
 * focus-change handlers and click actions, and passes them to VodItemCard with the item's title,
 * subtitle and cover. Each handler is wrapped in remember keyed on its inputs, so it is rebuilt
 * only when one of those inputs changes. One ItemActivateAction serves both ItemKeyHandler and,
 * through ActionForwarder, the long click. The shared focusedIndex state goes to
 * ItemFocusChangeHandler.
 */
package app.vod.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import app.desktop.remote.HistoryEntry
import kotlinx.coroutines.CoroutineScope

/**
 * Item content builder for grid items.
 * 
 * Parameters:
 * @param items The grid items
 * @param firstFocusRequester Focus requester for first item
 * @param focusRequesters List of focus requesters for all items
 * @param columnCount Number of columns in the grid
 * @param gridState Grid state
 */
class ItemsIndexedContent(
    val items: List<HistoryEntry>,
    val firstFocusRequester: FocusRequester,
    val focusRequesters: List<FocusRequester>,
    val columnCount: Int,
    val entries: List<Any?>,
    val rootLayout: FrameLayout?,
    val context: Context,
    val onItemFocusChange: (Int) -> Unit,
    val lastFocusRequester: FocusRequester,
    val scope: CoroutineScope,
    val gridState: LazyGridState,
    val nextFocusRequester: FocusRequester?,
    val onSelect: () -> Unit,
    val onItemFocus: (Int) -> Unit,
    val onItemClick: (Int) -> Unit,
    val focusedIndex: MutableIntState
) : @Composable (LazyGridItemScope, Int) -> Unit {
    
    @Composable
    override fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        // Per-cell flag, recreated when index changes and handed to the key handler.
        val hasLoadError = remember(index) {
            mutableStateOf(false)
        }
        // Index 0 always uses firstFocusRequester; other cells take the requester at their index,
        // or null if focusRequesters is shorter than that.
        val focusRequester = if (index == 0) firstFocusRequester else focusRequesters.getOrNull(index)
        // With columnCount = 4, indices 0 through 3 are in the first row.
        val isFirstRow = index < columnCount
        // Measured against entries.size, not items.size: with columnCount = 4 and 10 entries,
        // indices 6 and above count as the last row, since 6 + 4 = 10.
        val isLastRow = columnCount + index >= entries.size
        val onActivate = remember(
            rootLayout, context, onItemFocusChange, index, lastFocusRequester,
            scope, gridState, focusRequester, nextFocusRequester
        ) {
            ItemActivateAction(
                rootLayout, context, onItemFocusChange, index, lastFocusRequester,
                scope, gridState, focusRequester, nextFocusRequester
            )
        }
        // A cell with no requester gets no focusRequester modifier, so it cannot be focused
        // programmatically through one.
        val focusModifier = if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
        val focusChangeHandler = remember(onSelect, onItemFocus, index) {
            ItemFocusChangeHandler(onSelect, onItemFocus, index, focusedIndex)
        }
        val keyHandler = remember(
            index, hasLoadError, scope, gridState, focusRequesters, nextFocusRequester,
            lastFocusRequester, onActivate, isFirstRow, isLastRow
        ) {
            ItemKeyHandler(
                index, scope, lastFocusRequester, nextFocusRequester, onActivate,
                isFirstRow, isLastRow, hasLoadError, gridState, focusRequesters
            )
        }
        // The requester is attached before the focus-change and preview-key modifiers;
        // onPreviewKeyEvent sees key events before the card's own handlers do.
        val modifier = Modifier.then(focusModifier)
            .onFocusChanged(focusChangeHandler)
            .onPreviewKeyEvent(keyHandler)
        // Keyed on onItemClick and item, so a new item in the same slot gets a new click action.
        val onClick = remember(onItemClick, item) { ItemCallback(0, onItemClick, item) }
        // Long press forwards to the same activate action that the key handler receives.
        val onLongClick = remember(onActivate) { ActionForwarder(onActivate) }
        
        VodItemCard(
            item.title,
            item.subtitle,
            onClick,
            modifier,
            item.cover,
            onLongClick
        )
    }
}
