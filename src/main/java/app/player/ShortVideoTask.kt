/*
 * Top-level helpers that drive the state flows of two view models. loadShortVideos resets paging
 * and replaces the short-video list with the first recommended page. loadCategories rebuilds the
 * navigation tabs and then reloads whichever tab is selected. Each state write copies the current
 * value, so fields it does not name keep their earlier values. The remaining functions forward one
 * call to a callback, a progress holder or a grid state.
 */
package app.player

import androidx.compose.foundation.lazy.grid.LazyGridState
import app.ui.common.ProgressHolder

suspend fun loadShortVideos(viewModel: ShortVideoFeedViewModel) {
    // The page counter returns to 1 before the fetch, which then requests that same page.
    viewModel.currentPage = 1
    // The list is emptied before the request, so after a failure the items stay empty and only
    // error is set; playHeader is not reset here and keeps its old value until a success.
    viewModel.stateFlow.value = viewModel.stateFlow.value.copy(
        items = emptyList(),
        selectedIndex = 0,
        isLoading = true,
        ended = false,
        error = null
    )

    // Success replaces items and playHeader and marks the feed ended at once when the first page
    // is empty; failure only clears loading and stores the message or a fixed fallback.
    viewModel.repository.fetchShortRecommend(viewModel.currentPage)
        .onSuccess { page ->
            viewModel.stateFlow.value = viewModel.stateFlow.value.copy(
                items = page.items,
                playHeader = page.playHeader,
                selectedIndex = 0,

                isLoading = false,
                ended = page.items.isEmpty(),
                error = null
            )
        }.onFailure { error ->
            viewModel.stateFlow.value = viewModel.stateFlow.value.copy(
                isLoading = false,
                error = error.message ?: "加载失败"
            )
        }
}

suspend fun loadCategories(viewModel: VodHomeViewModel) {
    viewModel.stateFlow.value = viewModel.stateFlow.value.copy(isLoadingNav = true)
    try {
        viewModel.repository.restoreSession()
        // A failed fetch gives an empty list, so the tabs hold only the search and history
        // entries. Only exceptions reach the catch.
        val categories = viewModel.repository.fetchVodCategories().getOrNull() ?: emptyList()
        // The search tab always comes first and history always comes last.
        val items = buildList {
            add(VodTab.Search)
            categories.forEach { category ->
                add(VodTab.Category(category.id, category.name))
            }
            add(VodTab.History)
        }
        viewModel.stateFlow.value = viewModel.stateFlow.value.copy(
            navItems = items,
            categories = categories,
            isLoadingNav = false
        )
        // Reload the content of the tab that is currently selected
        when (val selected = viewModel.stateFlow.value.selectedNav) {
            // The reload runs after isLoadingNav is already false but still inside the try, so its
            // exceptions also reach the catch.
            VodTab.History -> viewModel.loadHistory(null)
            is VodTab.Category -> viewModel.loadCategory(selected.id)
            VodTab.Search -> viewModel.loadDefaultResults()
        }
    } catch (error: Exception) {
        // The error goes to errorFlow, not to the state, and navItems keep their previous value.
        viewModel.stateFlow.value = viewModel.stateFlow.value.copy(isLoadingNav = false)
        viewModel.errorFlow.value = error.message ?: "加载分类失败"
    }
}

 /**
  * Does nothing when no callback is given.
  */
 fun notifyIndex(onIndexChanged: ((Int) -> Unit)?, index: Int) {
    onIndexChanged?.invoke(index)
}

fun updateProgress(holder: ProgressHolder, value: Int) {
    holder.setProgress(value)
}

 /**
  * Jumps to the first item without animation; it must be called from a coroutine.
  */
 suspend fun scrollToStart(state: LazyGridState) {
    state.scrollToItem(0)
}
