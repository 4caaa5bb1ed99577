/*
 * Handles episode switching for the video feed. One function takes a queued episode index and,
 * once no transition is busy, hands it to the cover-fade animation along with the stored
 * direction. The other moves focus to a target episode in a paged episode list. Both work on
 * Compose state owned by the caller, and the busy flag keeps either from starting while a
 * transition or page load is running. focusTargetEpisode may return after only starting a page
 * load, so it must be called again once episodes arrive before focus moves.
 */
package app.player2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.data.repository.ShortVideoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import app.player.ShortVideoFeedViewModel
import app.player.UiState

suspend fun applyPendingEpisodeSelection(
    pending: MutableState<Int?>,
    busy: MutableState<Boolean>,
    uiState: State<UiState>,
    direction: MutableIntState,
    viewModel: ShortVideoFeedViewModel,
    animatable: Animatable<Float, AnimationVector1D>,
    visited: HashSet<String>,
    context: Context,
    skipCount: MutableIntState,
    playedCount: MutableIntState,
    retryCount: MutableIntState,
    errorCount: MutableIntState,
    firstFrameRendered: MutableState<Boolean>,
    ended: MutableState<Boolean>
) {
    val item = pending.value
    // A busy flag leaves the index queued, so a later call can pick it up.
    if (item != null && !busy.value) {
        val items = uiState.value.items
        if (item >= 0 && item < items.size) {
            // Clearing happens only for an index inside the current items. An out-of-range index
            // stays pending and is checked again on the next call. Clearing before the animation
            // keeps a repeated call from replaying it.
            pending.value = null
            ShortVideoComposables.animateCoverFade(viewModel, animatable, busy, uiState, visited, context, skipCount, playedCount, retryCount, errorCount, firstFrameRendered, ended, item, direction.intValue)
        }
    }
}

suspend fun focusTargetEpisode(
    vodId: String,
    target: String,
    first: FocusRequester,
    second: FocusRequester,
    alive: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    episodes: MutableState<List<VodEpisode>>,
    pages: SnapshotStateMap<String, List<VodEpisode>>,
    scope: CoroutineScope,
    endReached: MutableState<Boolean>,
    loadedPage: MutableIntState,
    requestToken: MutableLongState,
    repository: ShortVideoRepository
) {
    // A blank vodId or a dead screen does nothing, and a busy flag means a page load is already
    // running, so no second load overlaps it.
    if (!alive.value || vodId.isBlank()) {
        return
    } else if (busy.value) {
        return
    } else if (episodes.value.isEmpty()) {
        // An empty list always starts from page 1. No focus is requested on this pass.
        loadEpisodePage(vodId, pages, scope, busy, endReached, episodes, loadedPage, requestToken, repository, 1, false)
        return
    } else {
        val value = target.trim()
        val empty = value.isBlank()
        var found = false
        if (!empty) {
            val loadedEpisodes = episodes.value
            if (!loadedEpisodes.isEmpty()) {
                val iterator = loadedEpisodes.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().id == value) {
                        found = true
                        break
                    }
                }
            }
            // Target not loaded yet: fetch further pages unless everything is already loaded
            if (!found && !endReached.value) {
                // Example: loadedPage 0 requests page 2, 3 requests 5, and -5 is raised to 1.
                // Returning here leaves focus untouched until a later call after the load.
                loadEpisodePage(vodId, pages, scope, busy, endReached, episodes, loadedPage, requestToken, repository, (loadedPage.intValue + 2).coerceAtLeast(1), true)
                return
            }
        }
        // After the wait, the list is read again because a load may have changed episodes.
        delay(80)
        val targetExists = !value.isBlank() && episodes.value.any { it.id == value }
        // A blank target, or one not present in the list, sends focus to the second requester.
        if (targetExists) first.requestFocus() else second.requestFocus()
        return
    }
}
