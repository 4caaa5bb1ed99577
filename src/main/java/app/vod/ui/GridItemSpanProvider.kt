package app.vod.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Grid item span provider.
 * 
 * Makes the item span [spanCount] columns.
 */
class GridItemSpanProvider(
    val spanCount: Int,
    val mode: Int
) : (LazyGridItemSpanScope) -> GridItemSpan {
    
    /**
     * Both modes return a span of spanCount. When that equals the column count, the item fills a
     * whole row.
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan =
        when (mode) {
            0 -> GridItemSpan(spanCount)
            else -> GridItemSpan(spanCount)
        }
}
