/*
 * Moves initial focus onto a VOD detail screen's episode list, preferring the resume episode and
 * otherwise using one shared requester. Each call runs the checks once. The caller-owned focused
 * flag is set only once focus is placed, so later calls return early. onNotFound is called when
 * the resume episode is absent and episodesEnded is false.
 */
package app.vod.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import app.player.VodDetailUiState
import com.cylalix.me.data.model.VodDetail
import com.cylalix.me.data.model.VodEpisode
import kotlinx.coroutines.delay

class EpisodeFocusCoroutine(
    private val detail: VodDetail?,
    private val uiState: VodDetailUiState,
    private val focused: MutableState<Boolean>,
    private val episodes: List<VodEpisode>,
    private val onNotFound: () -> Unit,
    private val focusRequester: FocusRequester,
    private val focusRequesters: SnapshotStateMap<String, FocusRequester>,
    private val bringIntoViewRequesters: SnapshotStateMap<String, BringIntoViewRequester>,
)  {
    suspend operator fun invoke() {
        detail ?: return
        // Returns while episodes load or once focus has been placed; this class only ever sets
        // focused to true.
        if (uiState.isEpisodesLoading || focused.value) return
        if (episodes.isEmpty()) {
            return
        }
        val targetEpisodeId = uiState.resumeEpisodeId
        // With no resume target, focus goes to the shared requester.
        if (targetEpisodeId.isNullOrBlank()) {
            focusRequester.requestFocus()
            focused.value = true
            return
        }
        val targetExists = episodes.any { it.id == targetEpisodeId }
        if (!targetExists) {
            // If episodesEnded is set, focus falls back to the shared requester; otherwise focused
            // stays false so a later call can try again.
            if (uiState.episodesEnded) {
                focusRequester.requestFocus()
                focused.value = true
            } else {
                onNotFound()
            }
            return
        }
        // Wait until the target episode's focus requester has been registered
        var attempts = 0
        // Polls at most 20 times, 60 ms apart (about 1.2 s); if still unregistered, the elvis
        // fallback below focuses the shared requester.
        while (attempts < 20 && focusRequesters[targetEpisodeId] == null) {
            attempts++
            delay(60)
        }
        val lastEpisode = episodes.getOrNull(episodes.size - 1)
        // The last episode always gets the shared requester instead of its own map entry.
        if(targetEpisodeId == lastEpisode?.id){
            focusRequester.requestFocus()
        }else{
            focusRequesters[targetEpisodeId]?.requestFocus() ?: focusRequester.requestFocus()
        }
        val bringRequester = bringIntoViewRequesters[targetEpisodeId]
        if (bringRequester != null) {
            // Short pause before scrolling the target into view; focused becomes true in both
            // branches.
            delay(20)
            bringRequester.bringIntoView()
            focused.value = true
        } else {
            focused.value = true
        }
    }
}
