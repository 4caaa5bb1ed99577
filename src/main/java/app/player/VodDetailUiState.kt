/*
 * Holds the VOD detail screen state. EpisodeLoader updates its episode fields: episodePageIndex is
 * the highest 0-based page loaded, and episodesEnded stays true once an empty page appears.
 */
package app.player

import com.cylalix.me.data.model.VodDetail
import com.cylalix.me.data.model.VodEpisode

data class VodDetailUiState(
    val vodId: String,
    val isLoading: Boolean,
    val detail: VodDetail?,
    val resumeEpisodeId: String?,
    val episodePageIndex: Int,
    val episodes: List<VodEpisode>,
    val isEpisodesLoading: Boolean,
    val episodesEnded: Boolean
) {
    // Printed under the name UiState
    override fun toString(): String =
        "UiState(vodId=$vodId, isLoading=$isLoading, detail=$detail, resumeEpisodeId=$resumeEpisodeId" +
            ", episodePageIndex=$episodePageIndex, episodes=$episodes, isEpisodesLoading=$isEpisodesLoading" +
            ", episodesEnded=$episodesEnded)"
}
