/*
 * Content lambda for a lazy grid that adds one cell per entry of items and renders each through
 * ItemsIndexedContent. Each cell receives every focus requester, every callback and the shared
 * selectedIndex state. The grid calls invoke while building its content, and the builder holds no
 * state of its own. Selection and scroll state live in selectedIndex and gridState, which it only
 * passes along.
 */
package app.vod.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import app.player2.IndexedListGetter

class GridItemsBuilder(
    private val items: List<Any?>,
    private val focusRequester: FocusRequester,
    private val rows: List<Any?>,
    private val columns: Int,
    private val container: FrameLayout,
    private val context: Context,
    private val onChange: (Int) -> Unit,
    private val nextFocusRequester: FocusRequester,
    private val scope: CoroutineScope,
    private val gridState: LazyGridState,
    private val secondaryFocus: FocusRequester,
    private val onSelect: () -> Unit,
    private val onNext: (Int) -> Unit,
    private val onPrev: (Int) -> Unit,
    private val selectedIndex: MutableIntState
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGridScope: LazyGridScope) {
        lazyGridScope.items(
            count = items.size,
            key = null,
            span = null,
            contentType = IndexedListGetter(items, 3),
            itemContent = composableLambdaInstance(
                -1942245546, true,
                ItemsIndexedContent(
                    items = items,
                    focusRequester = focusRequester,
                    rows = rows,
                    columns = columns,
                    list = items,
                    container = container,
                    context = context,
                    onChange = onChange,
                    nextFocusRequester = nextFocusRequester,
                    scope = scope,
                    gridState = gridState,
                    secondaryFocus = secondaryFocus,
                    onSelect = onSelect,
                    onNext = onNext,
                    onPrev = onPrev,
                    selectedIndex = selectedIndex
                )
            ) as @Composable LazyGridItemScope.(Int) -> Unit
        )
    }
}
