/*
 * Holds small suspend helpers for the player screens. fetchPlayUrl restores the repository
 * session, asks for a play URL and its headers, and returns null on a failed result or a blank
 * URL. scrollToFocused animates a lazy list to the focused row after clamping that row into range.
 * LongPressTask is a suspendable function object: it waits 500 ms and then, if the key is still
 * held and the player is not locked, sets the scrubbing and overlay flags.
 */
package app.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.cylalix.me.data.repository.TvRepository
import com.cylalix.me.ui.activity.VodPlayerComposeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun fetchPlayUrl(activity: VodPlayerComposeActivity, playId: String): Pair<String, Map<String, String>>? {
    val repository = TvRepository(activity)
    // The session restore is awaited before the play-URL request is made.
    repository.restoreSession()
    // getOrNull turns a failed result into null, and the headers are passed on exactly as the
    // repository gives them.
    val value = repository.fetchPlayUrl(playId).getOrNull()
    if (value != null) {
        val url = value.first
        val headers = value.second
        if (!url.isBlank()) {
            return url to headers
        }
    }
    return null
}

internal suspend fun scrollToFocused(items: List<*>, listState: LazyListState, focusedIndex: MutableIntState) {
    // For example, 5 items with a focused index of 9 scroll to 4, and a negative index scrolls to
    // 0. On an empty list the range is 0..0, but no scroll is started.
    val index = focusedIndex.intValue.coerceIn(0, (items.size - 1).coerceAtLeast(0))
    if (items.isNotEmpty()) {
        listState.animateScrollToItem(index)
    }
}

/**
 * The short-video OK hold: a press still held after 500 ms is a long press, which opens the
 * playlist and keeps the release from toggling playback.
 */
class LongPressTask(
    private val isKeyHeld: MutableState<Boolean>,
    private val isScrubbing: MutableState<Boolean>,
    private val overlayVisible: MutableState<Boolean>,
    private val isLocked: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delay can be cancelled, so cancelling the coroutine during this wait skips the check
        // below entirely.
        delay(500L)
        // Both flags are only ever set here, never cleared, so resetting them is left to the
        // caller.
        if (isKeyHeld.value && !isLocked.value) {
            isScrubbing.value = true
            overlayVisible.value = true
        }
    }
}
