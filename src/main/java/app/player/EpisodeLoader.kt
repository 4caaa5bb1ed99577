/*
 * Loads one page of episodes for a VOD into the detail view model's state. It sets the loading
 * flag, restores the repository session and fetches the page, then caches it by page number and
 * either replaces or merges the episode list. Results arrive after the owner's requestSeq has
 * changed are dropped, so a newer request wins.
 */
package app.player

/**
 * When append is false the fetched page replaces the whole episode list; when true it is merged
 * into the list already in state.
 */
internal class EpisodeLoader(
    private val owner: VodDetailViewModel,
    private val vodId: String,
    private val page: Int,
    private val requestId: Long,
    private val append: Boolean,
) {
    suspend fun load() {
        val state = owner.mutableUiState
        state.value = state.value.copy(isEpisodesLoading = true)

        try {
            owner.repository.restoreSession()
            val result = owner.repository.fetchVodEpisodes(id = vodId, page = page)

            // A stale request leaves state untouched, including isEpisodesLoading.
            if (requestId != owner.requestSeq) return

            val episodes = result.getOrNull()
            if (episodes == null) {
                owner.playError.value = result.exceptionOrNull()?.message ?: "获取选集失败"
                state.value = state.value.copy(isEpisodesLoading = false)
                return
            }

            owner.episodePages[page] = episodes

            // 多页合并
            val merged = if (append)
                (state.value.episodes + episodes).distinctBy { it.id } else episodes

            state.value = state.value.copy(
                episodePageIndex = maxOf(state.value.episodePageIndex, page - 1),
                episodes = merged,
                isEpisodesLoading = false,
                episodesEnded = state.value.episodesEnded || episodes.isEmpty(),
            )
        } catch (e: Exception) {
            if (requestId == owner.requestSeq) {
                owner.playError.value = e.message ?: "获取选集失败"
                state.value = state.value.copy(isEpisodesLoading = false)
            }
        }
    }
}
