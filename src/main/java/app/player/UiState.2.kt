package app.player

import app.player.FocusState2
import com.cylalix.me.data.model.Channel

/**
 * Immutable screen state; callers replace it whole with copy(), so each field change publishes a
 * new snapshot.
 */
data class UiState(
    val navItems: List<Any>,
    val categories: List<Banner3>,
    val selectedNav: FocusState2,
    val gridItems: List<Channel3>,
    val isLoadingNav: Boolean,
    val isLoadingGrid: Boolean,
    val isPaging: Boolean,
    val gridEnded: Boolean,
    val searchQuery: String,
    val searchRecommend: List<Channel>,
    val isSearchRecommendPaging: Boolean,
    val searchRecommendEnded: Boolean,
    val searchResults: List<VodItem>,
    val isSearchLoading: Boolean,
    val historyItems: List<VodData>,
    val isHistoryLoading: Boolean,
    val historyLastFocusIndex: Int,
    val historyPendingFocusIndex: Int?,
    val gridPendingFocusIndex: Int?,
    val searchRecommendPendingFocusIndex: Int?,
    val searchResultsPendingFocusIndex: Int?,
    val restoreFocusToken: Long
)
