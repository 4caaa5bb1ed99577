/*
 * Holds one immutable snapshot of the VOD home screen: nav tabs, the paged grid, search,
 * recommendations, history and focus indices to restore. Updates replace the whole value through
 * copy, as the search task does when it sets isSearchLoading.
 */
package app.player

import app.desktop.remote.HistoryEntry
import com.cylalix.me.data.model.VodCategory
import com.cylalix.me.data.model.VodItem

/**
 * The pending focus indices are nullable, unlike historyLastFocusIndex, which always holds a
 * value.
 */
data class CategoryUiState(
    val navItems: List<VodTab>,
    val categories: List<VodCategory>,
    val selectedNav: VodTab,
    val gridItems: List<VodItem>,
    val isLoadingNav: Boolean,
    val isLoadingGrid: Boolean,
    val isPaging: Boolean,
    val gridEnded: Boolean,
    val searchQuery: String,
    val searchRecommend: List<VodItem>,
    val isSearchRecommendPaging: Boolean,
    val searchRecommendEnded: Boolean,
    val searchResults: List<VodItem>,
    val isSearchLoading: Boolean,
    val historyItems: List<HistoryEntry>,
    val isHistoryLoading: Boolean,
    val historyLastFocusIndex: Int,
    val historyPendingFocusIndex: Int?,
    val gridPendingFocusIndex: Int?,
    val searchRecommendPendingFocusIndex: Int?,
    val searchResultsPendingFocusIndex: Int?,
    val restoreFocusToken: Long
)
