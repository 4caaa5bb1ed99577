/*
 * Fills a lazy grid with one cell per element of items, each drawn by VodGridItemContent. Each
 * cell receives the focus requesters, dismissal callback, the keyHandler lambda, the grid state,
 * the column count, the dimensions and the focus callback. A full-width item rendered by
 * CardContentRenderer follows, gated only by showFooter. Unlike GridBuilderWithFooter, there is no
 * second flag, and the cells receive no click callback.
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
 * Lazy grid content: item cells plus an optional full-width footer.
 * 
 * @param initialRequester Focus requester for initial focus
 */
class GridContentBuilder(
    val items: List<*>,
    val showFooter: Boolean,
    val initialRequester: FocusRequester,
    val entries: List<Any?>,
    val onDismiss: () -> Unit,
    val keyHandler: (LazyGridScope) -> Unit,
    val scope: CoroutineScope,
    val gridState: LazyGridState,
    val focusRequester: FocusRequester,
    val columns: Int,
    val dimens: TvDimensions,
    val onItemFocus: (Int) -> Unit
) : (LazyGridScope) -> Unit {
    
    /**
     * The parameter named scope is the grid DSL receiver, while this.scope is the CoroutineScope
     * field passed into every cell.
     */
    override fun invoke(scope: LazyGridScope) {
        
        // Keys are null, so cells are keyed by position; with zero items no cells appear, but the
        // footer can still be emitted alone.
        scope.items(
            items.size,
            null,
            null,
            IndexedListGetter(items, 2),
            composableLambdaInstance(
                -1942245546,
                true,
                VodGridItemContent(
                    items,
                    initialRequester,
                    entries,
                    onDismiss,
                    keyHandler,
                    this.scope,
                    gridState,
                    focusRequester,
                    columns,
                    dimens,
                    onItemFocus
                )
            ) as @Composable LazyGridItemScope.(Int) -> Unit
        )
        
        // The footer spans columns, so it always sits alone on its own row after the cells.
        if (showFooter) {
            // With columns = 3 the span is 3.
            scope.item(
                span = GridItemSpanProvider(columns, 1),
                content = composableLambdaInstance(
                    -296422846,
                    true,
                    CardContentRenderer(dimens, 6)
                ) as @Composable LazyGridItemScope.() -> Unit
            )
        }
    }
}
