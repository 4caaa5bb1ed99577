/*
 * Drives the VOD home screen through a single CategoryUiState in stateFlow, with tabs for Search,
 * History and the categories. Category grids are paged through a PagedState per category id,
 * cached in categoryPages so that returning to a category shows its items at once. Search results
 * and the hot list share searchJob and searchToken, so a newer request cancels the one before it.
 * Focus is restored in two steps: a pending index is written together with a higher
 * restoreFocusToken, and the UI applies it and then clears it with the matching consume call.
 * Last-focused positions are kept apart from the state so that recording them emits nothing.
 */
package app.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cylalix.me.data.repository.TvRepository
import app.desktop.remote.WatchHistoryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VodHomeViewModel(application: Application) : AndroidViewModel(application) {
    val repository = TvRepository(application)
    val historyStore = WatchHistoryRepository(application)
    /**
     * The first list holds only the fixed Search and History entries, and Search is the initial
     * selection.
     */
    val stateFlow = MutableStateFlow(
        CategoryUiState(
            listOf(VodTab.Search, VodTab.History),
            emptyList(),
            VodTab.Search,
            emptyList(),
            true,
            false,
            false,
            false,
            "",
            emptyList(),
            false,
            false,
            emptyList(),
            false,
            emptyList(),
            false,
            0,
            null,
            null,
            null,
            null,
            0L
        )
    )
    val uiState: StateFlow<CategoryUiState> = stateFlow.asStateFlow()
    val errorFlow = MutableStateFlow<String?>(null)
    /**
     * Each entry is created on the first load of its category and then reused, so its items and
     * paging position survive tab switches.
     */
    val categoryPages = LinkedHashMap<String, PagedState>()
    // Last focused index per category id
    val focusIndexByCategory = LinkedHashMap<String, Int>()
    /**
     * This is null on the Search and History tabs, and then loadMoreCategory and
     * onCategoryItemFocused do nothing.
     */
    var currentCategoryId: String? = null
    // Hot-list paging: a page is loading / an empty page has ended it
    var recommendLoading = false
    var recommendEnded = false
    var recommendPage = 1
    var loadJob: Job? = null
    var loadToken = 0L
    private var initJob: Job? = null
    var searchJob: Job? = null
    var searchToken = 0L
    // Last focused index of the search results / of the hot list
    var searchFocusIndex = 0
    var hotFocusIndex = 0

    init {
        if (initJob?.isActive != true) {
            // Categories load once per view model, in viewModelScope, so the work is cancelled
            // when the view model is cleared.
            initJob = viewModelScope.launch { loadCategories(this@VodHomeViewModel) }
        }
    }

    /**
     * currentCategoryId switches first, even when the method then returns early without loading.
     */
    fun loadCategory(categoryId: String) {
        currentCategoryId = categoryId
        val pages = categoryPages
        val cached = pages[categoryId]
        if (cached != null) {
            val items = cached.items
            if (items.isNotEmpty()) {
                // Cached pages are shown right away without a new request.
                stateFlow.value = stateFlow.value.copy(
                    gridItems = items.toList(),
                    isPaging = false,
                    isLoadingGrid = false,
                    gridEnded = cached.ended
                )
                return
            }
        }
        // selectCategory cancels loadJob before calling here, so this guard only stops direct
        // calls made while a load is running.
        if (loadJob?.isActive == true) {
            return
        }
        val token = ++loadToken
        // A cached state whose item list is empty is reused, not replaced, so its paging fields
        // carry over.
        val pagedState = cached ?: PagedState().also { pages[categoryId] = it }
        loadJob = viewModelScope.launch { loadData(pagedState, categoryId, token) }
    }

    fun loadHistory(focusIndex: Int?) {
        viewModelScope.launch { reloadHistory(focusIndex) }
    }

    private suspend fun reloadHistory(focusIndex: Int?) {
        // Newest first, as the store keeps them. A focus index past the end lands on the last entry.
        val items = historyStore.getHistory()
        stateFlow.value = stateFlow.value.copy(
            historyItems = items,
            isHistoryLoading = false,
            historyPendingFocusIndex = focusIndex?.coerceAtMost(items.lastIndex) ?: stateFlow.value.historyPendingFocusIndex
        )
    }

    fun loadDefaultResults() {
        // Default results are fetched only once, and a non-empty hot list makes later calls do
        // nothing.
        if (stateFlow.value.searchRecommend.isNotEmpty()) {
            return
        }
        val token = ++searchToken
        // Search and default loads share searchJob and searchToken, so starting one cancels the
        // other.
        searchJob?.cancel()
        searchJob = viewModelScope.launch { loadRecommendations(token) }
    }

    fun requestFocus() {
        val state = stateFlow
        val selected = state.value.selectedNav
        // Each call raises the token, so asking for index 0 again still produces a state that
        // differs from the current one.
        val version = state.value.restoreFocusToken + 1L
        when (selected) {
            is VodTab.Category -> {
                state.value = state.value.copy(gridPendingFocusIndex = 0, restoreFocusToken = version)
            }
            VodTab.Search -> {
                // A blank query shows the hot list, so focus goes there; otherwise it goes to the
                // search results.
                if (state.value.searchQuery.trim().isBlank()) {
                    state.value = state.value.copy(searchRecommendPendingFocusIndex = 0, restoreFocusToken = version)
                } else {
                    state.value = state.value.copy(searchResultsPendingFocusIndex = 0, restoreFocusToken = version)
                }
            }
            VodTab.History -> {
                state.value = state.value.copy(historyPendingFocusIndex = 0, restoreFocusToken = version)
            }
        }
    }

    fun selectCategory(item: VodTab) {
        val state = stateFlow
        // Choosing the tab that is already selected does not reload anything.
        if (state.value.selectedNav == item) {
            return
        }
        loadJob?.cancel()
        loadJob = null
        state.value = state.value.copy(selectedNav = item)
        when (item) {
            is VodTab.Category -> loadCategory(item.id)
            VodTab.Search -> {
                state.value = state.value.copy(
                    gridItems = emptyList(),
                    isPaging = false,
                    isLoadingGrid = false,
                    gridEnded = false
                )
                // Clearing the category id stops category paging and focus tracking while Search
                // or History is shown.
                currentCategoryId = null
                loadDefaultResults()
            }
            VodTab.History -> {
                state.value = state.value.copy(
                    gridItems = emptyList(),
                    isPaging = false,
                    isLoadingGrid = false,
                    gridEnded = false
                )
                currentCategoryId = null
                loadHistory(null)
            }
        }
    }

    fun updateQuery(query: String) {
        val state = stateFlow
        // Any in-flight search or default load is cancelled before the new query is handled.
        state.value = state.value.copy(searchQuery = query, isSearchLoading = false)
        searchJob?.cancel()
        // The trimmed text is what gets searched, so "  ab " searches for "ab", while searchQuery
        // keeps the spaces.
        val trimmed = state.value.searchQuery.trim()
        if (trimmed.isBlank()) {
            state.value = state.value.copy(
                isSearchLoading = false,
                searchResults = emptyList()
            )
            // A blank query falls back to the hot list, which makes no request if the list is
            // already loaded.
            loadDefaultResults()
            return
        }
        state.value = state.value.copy(
            searchResults = emptyList(),
            isSearchLoading = true
        )
        val token = ++searchToken
        // The task receives the trimmed query and the token taken just before it.
        searchJob = viewModelScope.launch { DelayedLoadTask(0, this@VodHomeViewModel, trimmed, token).run() }
    }

    fun loadMoreCategory() {
        val categoryId = currentCategoryId ?: return
        val pagedState = categoryPages[categoryId] ?: return
        // Nothing is requested while the page state is loading or has ended, or while loadJob is
        // still active. For example, cached page 2 loads page 3.
        if (loadJob?.isActive != true && !pagedState.loading && !pagedState.ended) {
            // The next page number comes from the page state itself.
            loadJob = viewModelScope.launch { loadMore(pagedState, categoryId, pagedState.page + 1) }
        }
    }

    fun loadMoreSearch() {
        val state = stateFlow.value
        // The hot list pages only while the query is blank and nothing is loading or searching.
        if (state.searchQuery.trim().isBlank() && !recommendLoading && !recommendEnded && !state.isSearchRecommendPaging && !state.isSearchLoading) {
            // recommendPage is not changed here, and loadRecommend receives the next page number
            // instead.
            val nextPage = recommendPage + 1
            // The token is bumped before the launch, so each launch carries a fresh token.
            val token = ++searchToken
            searchJob?.cancel()
            searchJob = viewModelScope.launch { loadRecommend(nextPage, token) }
        }
    }

    fun appendSearchLetter(letter: String) {
        val query = stateFlow.value.searchQuery
        // Typed input is limited to 30 characters
        if (query.length < 30) {
            // take(30) also trims multi-character input, so a 29-character query plus "xy" becomes
            // 30 characters.
            updateQuery((query + letter).take(30))
        }
    }

    fun deleteSearchLetter() {
        val query = stateFlow.value.searchQuery
        if (query.isNotEmpty()) {
            // Removing the last character goes through updateQuery, so an emptied query brings
            // back the default results.
            updateQuery(query.dropLast(1))
        }
    }

    fun clearSearch() {
        updateQuery("")
    }

    fun onCategoryItemFocused(index: Int) {
        // Without a current category the position is dropped.
        val key = currentCategoryId ?: return
        // Each category keeps its own last position, and a later index overwrites an earlier one.
        focusIndexByCategory[key] = index
    }

    fun onHotItemFocused(index: Int) {
        hotFocusIndex = index
    }

    fun onSearchItemFocused(index: Int) {
        searchFocusIndex = index
    }

    fun onHistoryItemFocused(index: Int) {
        // The history position lives in the UI state, so it is written only when it changes, to
        // avoid emitting an identical state.
        if (stateFlow.value.historyLastFocusIndex != index) {
            stateFlow.value = stateFlow.value.copy(historyLastFocusIndex = index)
        }
    }

    // A restore is written only while one is pending, so consuming nothing emits no new state.
    fun consumeCategoryRestore() {
        if (stateFlow.value.gridPendingFocusIndex != null) {
            stateFlow.value = stateFlow.value.copy(gridPendingFocusIndex = null)
        }
    }

    fun consumeHotRestore() {
        if (stateFlow.value.searchRecommendPendingFocusIndex != null) {
            stateFlow.value = stateFlow.value.copy(searchRecommendPendingFocusIndex = null)
        }
    }

    fun consumeSearchRestore() {
        if (stateFlow.value.searchResultsPendingFocusIndex != null) {
            stateFlow.value = stateFlow.value.copy(searchResultsPendingFocusIndex = null)
        }
    }

    fun consumeHistoryRestore() {
        if (stateFlow.value.historyPendingFocusIndex != null) {
            stateFlow.value = stateFlow.value.copy(historyPendingFocusIndex = null)
        }
    }

    fun deleteHistory(index: Int) {
        // An index outside the list is ignored.
        val item = stateFlow.value.historyItems.getOrNull(index) ?: return
        viewModelScope.launch {
            // The removal is awaited before the list is read again, so the reload no longer
            // contains the entry.
            historyStore.remove(item.vodId)
            // Focus stays at the same position, or the new last entry.
            reloadHistory(index)
        }
    }

    fun clearHistory() {
        // Clearing is handed to ClearHistoryTask in viewModelScope, together with this view model.
        viewModelScope.launch { ClearHistoryTask(0, this@VodHomeViewModel).run() }
    }
}
