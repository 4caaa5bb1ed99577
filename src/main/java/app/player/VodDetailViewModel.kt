package app.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.desktop.remote.HistoryEntry
import app.desktop.remote.WatchHistoryRepository
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.data.repository.TvRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * VOD detail: the title's detail, its episode pages, the resume episode and the play request.
 */
class VodDetailViewModel(application: Application) : AndroidViewModel(application) {
    val repository = TvRepository(application)
    val historyStore = WatchHistoryRepository(application)
    // episodePageIndex is zero-based, so -1 makes the first page asked for page 1.
    val mutableUiState = MutableStateFlow(VodDetailUiState("", true, null, null, -1, emptyList(), false, false))
    val uiState: StateFlow<VodDetailUiState> = mutableUiState.asStateFlow()
    val playError = MutableStateFlow<String?>(null)
    val pendingPlayRequest = MutableStateFlow<PlayRequest?>(null)
    var requestSeq = 0L
    val episodePages = LinkedHashMap<Int, List<VodEpisode>>()

    fun loadIfNew(id: String) {
        if (id == mutableUiState.value.vodId) return
        TaskDispatcher(8, this, id).execute()
    }

    fun loadNextEpisodes() {
        val state = mutableUiState.value
        if (state.isEpisodesLoading || state.episodesEnded) return
        val seq = ++requestSeq
        viewModelScope.launch { EpisodeLoader(this@VodDetailViewModel, state.vodId, state.episodePageIndex + 2, seq, true).load() }
    }

    /** The history episode of this title, read again when the screen comes back. */
    fun refreshResumeEpisode() {
        val vodId = mutableUiState.value.vodId
        val episodeId = historyStore.getHistory().find { it.vodId == vodId }?.episodeId
        mutableUiState.value = mutableUiState.value.copy(resumeEpisodeId = episodeId)
    }

    fun pick(index: Int) {
        val state = mutableUiState.value
        val episode = state.episodes.getOrNull(index) ?: return
        val detail = state.detail
        // The player only updates an existing entry, so the entry is written here; the position
        // carries over when the same episode is picked again.
        val previous = historyStore.getHistory().find { it.vodId == state.vodId }
        historyStore.recordEntry(
            HistoryEntry(
                state.vodId,
                detail?.title ?: "",
                detail?.cover ?: detail?.image,
                episode.id,
                episode.title,
                0,
                if (previous?.episodeId == episode.id) previous.positionMs else 0
            )
        )
        pendingPlayRequest.value = PlayRequest(episode.id, state.vodId, episode.title)
    }
}
