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

internal class PlayerViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = TvRepository(application)
    private val settingsStore = WatchHistoryRepository(application)
    /**
     * The first list holds only the fixed All and History entries, and All is the initial
     * selection.
     */
    private val _uiState = MutableStateFlow(
        CategoryUiState(
            listOf(AllCategoryItem, HistoryCategoryItem),
            emptyList(),
            AllCategoryItem,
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
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()
    private val _loadSignal = MutableStateFlow<String?>(null)
    val loadSignal: StateFlow<String?> = _loadSignal.asStateFlow()
    private val categoryPages = LinkedHashMap<String, PagedState>()
    private val secondaryCache = LinkedHashMap<String, Any>()
    private var currentCategoryId: String? = null
    private var isPaging = false
    private var isRefreshing = false
    private var pageIndex = 1
    private var loadJob: Job? = null
    private var loadToken = 0L
    private var initJob: Job? = null
    private var retryJob: Job? = null
    private var retryToken = 0L
    private var retryCount = 0
    private var pendingCount = 0

    init {
        if (initJob?.isActive != true) {
            initJob = viewModelScope.launch { loadInitial() }
        }
    }

    private suspend fun loadInitial() {
    }

    fun loadCategory(categoryId: String) {
        currentCategoryId = categoryId
        val pages = categoryPages
        val cached = pages[categoryId]
        if (cached != null) {
            val items = cached.items
            // A cached entry with no items falls through and is loaded again, reusing the same
            // PagedState.
            if (items.isNotEmpty()) {
                // Cached pages are shown right away without a new request.
                _uiState.value = _uiState.value.copy(
                    items = items.toList(),
                    isLoadingMore = false,
                    hasError = false,
                    hasMore = cached.hasMore
                )
                return
            }
        }
        // A second call while a load is still running starts nothing. selectCategory cancels the
        // job first, so switching categories is not blocked by this check.
        if (loadJob?.isActive == true) {
            return
        }
        // Each launch gets a token one higher than the last, so a newer load can be told apart
        // from an older one.
        val token = ++loadToken
        // The PagedState is registered in the map before the request starts, so a later call finds
        // it even while it is still empty.
        val pagedState = cached ?: PagedState().also { pages[categoryId] = it }
        loadJob = viewModelScope.launch { loadCategoryPage(pagedState, categoryId, token) }
    }

    private suspend fun loadCategoryPage(pagedState: PagedState, categoryId: String, token: Long) {
    }

    fun loadHistory(page: Int?) {
        viewModelScope.launch { loadHistoryPage(page) }
    }

    private suspend fun loadHistoryPage(page: Int?) {
    }

    fun loadDefaultResults() {
        // Default results are fetched only once. After the list is non-empty, calls do nothing.
        if (_uiState.value.defaultResults.isNotEmpty()) {
            return
        }
        val token = ++retryToken
        // Search and default loads share retryJob and retryToken, so starting one cancels the
        // other.
        retryJob?.cancel()
        retryJob = viewModelScope.launch { loadDefaultPage(token) }
    }

    private suspend fun loadDefaultPage(token: Long) {
    }

    fun requestFocus() {
        val state = _uiState
        val selected = state.value.selectedCategory
        // The version rises on every call. A repeated request for the same target still produces a
        // state that differs from the current one.
        val version = state.value.focusRequestVersion + 1L
        when (selected) {
            is RemoteCategoryItem -> {
                state.value = state.value.copy(categoryFocusRequest = 0, focusRequestVersion = version)
            }
            AllCategoryItem -> {
                // A query that is only whitespace counts as empty, so focus goes to the default
                // list, not the search results.
                if (state.value.query.trim().isBlank()) {
                    state.value = state.value.copy(defaultFocusRequest = 0, focusRequestVersion = version)
                } else {
                    state.value = state.value.copy(searchFocusRequest = 0, focusRequestVersion = version)
                }
            }
            HistoryCategoryItem -> {
                state.value = state.value.copy(historyFocusRequest = 0, focusRequestVersion = version)
            }
        }
    }

    fun selectCategory(item: CategoryItem) {
        val state = _uiState
        // Reselecting the current category keeps its items and any running load.
        if (state.value.selectedCategory == item) {
            return
        }
        // Cancelling here lets loadCategory start a new job instead of returning on the active-job
        // check.
        loadJob?.cancel()
        loadJob = null
        state.value = state.value.copy(selectedCategory = item)
        when (item) {
            is RemoteCategoryItem -> loadCategory(item.id)
            AllCategoryItem -> {
                state.value = state.value.copy(
                    items = emptyList(),
                    isLoadingMore = false,
                    hasError = false,
                    hasMore = false
                )
                currentCategoryId = null
                loadDefaultResults()
            }
            HistoryCategoryItem -> {
                state.value = state.value.copy(
                    items = emptyList(),
                    isLoadingMore = false,
                    hasError = false,
                    hasMore = false
                )
                currentCategoryId = null
                loadHistory(null)
            }
        }
    }

    fun updateQuery(query: String) {
        val state = _uiState
        state.value = state.value.copy(query = query, isSearchLoading = false)
        retryJob?.cancel()
        // The state keeps the text as typed, but the search uses the trimmed form. For example, "
        // news " is searched as "news".
        val trimmed = state.value.query.trim()
        if (trimmed.isBlank()) {
            state.value = state.value.copy(
                isSearchLoading = false,
                searchResults = emptyList(),
                isSearching = false
            )
            loadDefaultResults()
            return
        }
        state.value = state.value.copy(
            isSearchLoading = false,
            searchResults = emptyList(),
            isSearching = true
        )
        val token = ++retryToken
        retryJob = viewModelScope.launch { searchPage(token, trimmed) }
    }

    private suspend fun searchPage(token: Long, query: String) {
    }
}
