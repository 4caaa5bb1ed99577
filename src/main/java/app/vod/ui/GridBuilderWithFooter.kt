/*
 * Fills a lazy grid with one cell per element of items, each drawn by GridItemContentFactory.
 * Every cell shares the same focus requesters, grid state, coroutine scope and callbacks. After
 * the cells comes a single item spanning all columns, added only when showHeader and showFooter
 * are both true. Because the cells are emitted first, that item always follows the last cell.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import app.compose.thunks.TvDimensions
import app.home.ui.CardContentRenderer
import app.player2.IndexedListGetter
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy grid content: item cells plus a full-width footer when both flags are set.
 */
class GridBuilderWithFooter(
    val items: List<*>,
    val showHeader: Boolean,
    val showFooter: Boolean,
    val firstRequester: FocusRequester,
    val entries: List<Any?>,
    val onRetry: () -> Unit,
    val onItemFocus: (Int) -> Unit,
    val scope: CoroutineScope,
    val gridState: LazyGridState,
    val startRequester: FocusRequester,
    val endRequester: FocusRequester,
    val columns: Int,
    val onItemClick: (Int) -> Unit,
    val spacing: Float,
    val dimens: TvDimensions
) : (LazyGridScope) -> Unit {
    
    /**
     * The parameter named scope is the grid DSL receiver, while this.scope is the CoroutineScope
     * field handed to each cell; the two must not be swapped.
     */
    override fun invoke(scope: LazyGridScope) {
        
        // Keys and content types are null, so cells are identified by position; with an empty
        // items list no cells are emitted.
        scope.items(
            items.size,
            null,
            null,
            IndexedListGetter(items, 5),
            composableLambdaInstance(
                -1942245546,
                true,
                GridItemContentFactory(
                    items,
                    firstRequester,
                    entries,
                    onRetry,
                    onItemFocus,
                    this.scope,
                    gridState,
                    startRequester,
                    endRequester,
                    columns,
                    onItemClick,
                    spacing
                )
            ) as @Composable LazyGridItemScope.(Int) -> Unit
        )
        
        // If either flag is false, only the cells are emitted.
        if (showHeader && showFooter) {
            // GridItemSpanProvider returns a span of columns, so with columns = 4 this item fills
            // a whole row of 4.
            scope.item(
                span = GridItemSpanProvider(columns, 0),
                content = composableLambdaInstance(
                    -600288653,
                    true,
                    CardContentRenderer(dimens, 5)
                ) as @Composable LazyGridItemScope.() -> Unit
            )
        }
    }
}
