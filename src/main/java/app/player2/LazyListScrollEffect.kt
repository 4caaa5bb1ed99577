package app.player2

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import com.cylalix.me.data.model.Program
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Hands each new value of indexState to a LoadMoreEmitter built from enabled, isEnd, items and
 * onChange; distinctUntilChanged drops repeats of the same index. If items is empty it returns at
 * once. Otherwise collecting suspends until the calling coroutine is cancelled, so the emitter's
 * arguments stay fixed for that run.
 */
suspend fun LazyListScrollEffect(
    items: List<Program>,
    listState: LazyListState,
    indexState: MutableIntState,
    enabled: Boolean,
    isEnd: Boolean,
    onChange: () -> Unit,
) {
    if (items.isNotEmpty()) {
        snapshotFlow { indexState.intValue }
            .distinctUntilChanged()
            .collect(
                LoadMoreEmitter(
                    enabled,
                    isEnd,
                    items,
                    onChange,
                )
            )
    }
}
