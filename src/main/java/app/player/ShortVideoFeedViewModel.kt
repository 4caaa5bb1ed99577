package app.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cylalix.me.data.repository.TvRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Backs a paged short-video feed, keeping items, the selected index and loading/end flags in one
 * state flow. Construction starts the first load. Later pages come only through loadNextPage,
 * which PlayerLoader completes.
 */
class ShortVideoFeedViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository = TvRepository(application)

    /**
     * isLoading starts true, so loadNextPage does nothing until the initial load clears it.
     */
    internal val stateFlow = MutableStateFlow(
        UiState(
            items = emptyList(),
            playHeader = emptyMap(),
            selectedIndex = 0,
            isLoading = true,
            ended = false,
            error = null
        )
    )

    val uiState = stateFlow.asStateFlow()

    internal var currentPage = 1

    init {
        viewModelScope.launch {
            loadShortVideos(this@ShortVideoFeedViewModel)
        }
    }

    fun loadNextPage() {
        val current = stateFlow.value
        // This guard stops overlapping or useless loads. The snapshot taken here is the base the
        // new page is appended to.
        if (current.isLoading || current.ended) return
        viewModelScope.launch {
            PlayerLoader.loadNextPage(this@ShortVideoFeedViewModel, current)
        }
    }

    fun setPage(page: Int) {
        val current = stateFlow.value
        // The index is clamped to the item range: with 5 items, page 9 becomes 4; with no items it
        // is 0.
        val clamped = page.coerceIn(0, (current.items.size - 1).coerceAtLeast(0))
        if (clamped == current.selectedIndex) return
        stateFlow.value = current.copy(selectedIndex = clamped)
    }
}
