/*
 * Snapshot of the short-video feed screen, replaced by copy at each load step.
 */
package app.player

import com.cylalix.me.data.model.ShortVideoItem

data class UiState(
    val items: List<ShortVideoItem>,
    val playHeader: Map<String, String>,
    val selectedIndex: Int,
    val isLoading: Boolean,
    val ended: Boolean,
    val error: String?
)
