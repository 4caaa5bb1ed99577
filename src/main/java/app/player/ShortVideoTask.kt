package app.player

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import app.image.ImagePainter
import app.ui.common.ProgressHolder
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.mapLatest

suspend fun loadShortVideos(loader: PageLoader) {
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

private suspend fun loadCategories(loader: CategoryLoader) {
    loader.uiState.value = loader.uiState.value.copy(isLoading = true)
    try {
        loader.repository.restoreSession()
        // A failed fetch gives an empty list, so the tabs hold only the show-all and retry
        // entries. Only exceptions reach the catch.
        val categories = loader.repository.fetchVodCategories().getOrNull() ?: emptyList()
        // The show-all tab always comes first and retry always comes last.
        val items = buildList {
            add(ViewEvent.ShowAllCategory)
            categories.forEach { category ->
                add(CategoryItem(category.id, category.name))
            }
            add(ViewEvent.Retry)
        }
        loader.uiState.value = loader.uiState.value.copy(
            tabs = items,
            categories = categories,
            isLoading = false
        )
        // Reload the content of the tab that is currently selected
        when (val selected = loader.uiState.value.selectedTab) {
            ViewEvent.Retry -> loader.retry(null)
            is CategoryItem -> loader.selectCategory(selected.id)
            ViewEvent.ShowAllCategory -> loader.showAll()
        }
    } catch (error: Exception) {
        loader.uiState.value = loader.uiState.value.copy(isLoading = false)
        loader.errorState.value = error.message ?: "加载分类失败"
    }
}

 fun notifyIndex(onIndexChanged: ((Int) -> Unit)?, index: Int) {
    onIndexChanged?.invoke(index)
}

fun updateProgress(holder: ProgressHolder, value: Int) {
    holder.update(value)
}

@OptIn(ExperimentalCoroutinesApi::class)
private suspend fun collectImagePainter(painter: ImagePainter) {
    // mapLatest cancels a running load when the request changes, so an older result never
    // overwrites a newer one.
    snapshotFlow { painter.request }
        .mapLatest { request -> painter.load(request) }
        .collect { state -> painter.updateState(state) }
}


 /**
  * This jumps with no animation.
  */
 suspend fun scrollToStart(state: LazyGridState) {
    state.scrollToItem(0)
}
