/*
 * Appends later pages of a category to a paged holder and moves focus within the grid. loadMore
 * sets holder.loading and the paging flag, fetches the given page, and then either marks the list
 * as ended or adds the items and publishes a copy of the list.
 */
package app.player

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusRequester

internal suspend fun VodHomeViewModel.loadMore(holder: PagedState, categoryId: String, page: Int) {
        holder.loading = true
        stateFlow.value = stateFlow.value.copy(isPaging = true, gridEnded = holder.ended)
        try {
            repository.restoreSession()
            // A failed fetch counts as empty and ends paging.
            val response = repository.fetchVodList(categoryId, page).getOrNull() ?: emptyList()
            if (response.isEmpty()) {
                holder.ended = true
                stateFlow.value = stateFlow.value.copy(isPaging = false, gridEnded = true)
            } else {
                // holder.page is set only when items arrive.
                holder.page = page
                holder.items.addAll(response)
                stateFlow.value = stateFlow.value.copy(gridItems = holder.items.toList(), isPaging = false, gridEnded = holder.ended)
            }
        } catch (e: Exception) {
            // Unlike an empty page, an exception leaves holder.ended unchanged.
            errorFlow.value = e.message ?: "加载更多失败"
            stateFlow.value = stateFlow.value.copy(isPaging = false)
        } finally {
            holder.loading = false
        }
}

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun focusThenBringIntoView(first: FocusRequester, second: FocusRequester, bringIntoViewRequester: BringIntoViewRequester, signal: Int) {
    when (signal) {
        0 -> first.requestFocus()
        else -> second.requestFocus()
    }
    bringIntoViewRequester.bringIntoView()
}
