package app.player

import androidx.compose.foundation.lazy.grid.LazyGridState
import app.ui.common.ProgressHolder

suspend fun loadShortVideos(loader: PlayerViewModel2) {
    // The page and list are reset before fetching, so the old items are not shown while loading.
    // On failure the list stays empty.
    loader.currentPage = 1
    loader.stateFlow.value = loader.stateFlow.value.copy(
        items = emptyList(),
        selectedIndex = 0,
        isLoading = true,
        ended = false,
        error = null
    )

    loader.repository.fetchShortRecommend(loader.currentPage)
        .onSuccess { page ->
            loader.stateFlow.value = loader.stateFlow.value.copy(
                items = page.items,
                playHeader = page.playHeader,
                selectedIndex = 0,

                isLoading = false,
                ended = page.items.isEmpty(),
                error = null
            )
        }.onFailure { error ->
            loader.stateFlow.value = loader.stateFlow.value.copy(
                isLoading = false,
                error = error.message ?: "加载失败"
            )
        }
}

suspend fun loadCategories(loader: PlayerViewModel) {
    loader.stateFlow.value = loader.stateFlow.value.copy(isLoadingNav = true)
    try {
        loader.repository.restoreSession()
        // A failed fetch gives an empty list, so the tabs hold only the search and history
        // entries. Only exceptions reach the catch.
        val categories = loader.repository.fetchVodCategories().getOrNull() ?: emptyList()
        // The search tab always comes first and history always comes last.
        val items = buildList {
            add(VodTab.Search)
            categories.forEach { category ->
                add(VodTab.Category(category.id, category.name))
            }
            add(VodTab.History)
        }
        loader.stateFlow.value = loader.stateFlow.value.copy(
            navItems = items,
            categories = categories,
            isLoadingNav = false
        )
        // Reload the content of the tab that is currently selected
        when (val selected = loader.stateFlow.value.selectedNav) {
            VodTab.History -> loader.loadHistory(null)
            is VodTab.Category -> loader.loadCategory(selected.id)
            VodTab.Search -> loader.loadDefaultResults()
        }
    } catch (error: Exception) {
        loader.stateFlow.value = loader.stateFlow.value.copy(isLoadingNav = false)
        loader.errorFlow.value = error.message ?: "加载分类失败"
    }
}

 fun notifyIndex(onIndexChanged: ((Int) -> Unit)?, index: Int) {
    onIndexChanged?.invoke(index)
}

fun updateProgress(holder: ProgressHolder, value: Int) {
    holder.setProgress(value)
}

 /**
  * This jumps with no animation.
  */
 suspend fun scrollToStart(state: LazyGridState) {
    state.scrollToItem(0)
}
