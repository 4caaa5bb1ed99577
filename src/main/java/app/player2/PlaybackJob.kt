/*
 * Runs one of two suspend routines against an ExoPlayer, chosen by mode: mode 0 loops forever,
 * saving the playback position to history every 15 s, and any other mode makes one delayed attempt
 * to resume playback, passing the player to the callback if it still stalls. The untyped arguments
 * are cast per mode, so callers must pass a HistoryRepository, episode and vod id Strings and a
 * MutableLongState for mode 0, and a function of Player, three MutableState<Boolean> and a
 * MutableIntState otherwise. progressState carries state across calls: the last saved position, or
 * the retry count.
 */
package app.player2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.history.HistoryRepository
import kotlinx.coroutines.delay
import kotlin.math.abs

class PlaybackJob(
    private val mode: Int,
    private val isHidden: Boolean,
    private val player: ExoPlayer,
    private val callback: Any,
    private val firstState: Any,
    private val secondState: Any,
    private val thirdState: Any,
    private val progressState: Any,
) {

    suspend fun run() {
        when (mode) {
            0 -> historyLoop()
            else -> retryLoop()
        }
    }

    private suspend fun historyLoop() {
        val historyRepository = callback as HistoryRepository
        val lastSavedMs = progressState as MutableLongState
        delay(15000L)
        while (true) {
            if (!isHidden && player.isPlaying && player.isCurrentMediaItemSeekable) {
                val posMs = player.currentPosition
                // For example, with 20000 last saved, 28000 is skipped and 31000 is saved; the
                // last saved value moves even when no history entry matches.
                if (posMs > 1000L && abs(posMs - lastSavedMs.longValue) >= 10000L) {
                    lastSavedMs.longValue = posMs
                    val vodId = thirdState as String
                    // Only an entry already in history with this vodId is updated; none is
                    // created.
                    val vod = historyRepository.getHistory().find { it.vodId == vodId }
                    if (vod != null) {
                        historyRepository.recordEntry(
                            vod.copy(
                                episodeId = firstState as String,
                                episodeTitle = secondState as String,
                                positionMs = posMs
                            )
                        )
                    }
                }
            }
            delay(15000L)
        }
    }

    private suspend fun retryLoop() {
        val isLoading = firstState as MutableState<Boolean>
        val hasError = secondState as MutableState<Boolean>
        val userInteracting = thirdState as MutableState<Boolean>
        val retries = progressState as MutableIntState

        delay(700)

        val isLoadingValue = readLoading(isLoading)
        val hasErrorValue = readError(hasError)
        val userInteractingValue = userInteracting.value


        // Five counted retries stop all further attempts, since retries is shared across runs.
        if (isLoadingValue || hasErrorValue || userInteractingValue || retries.intValue >= 5) return



        try {
            // Hidden mode counts a retry and hands off to the callback at once, skipping the
            // playback check.
            if (isHidden) {
                retries.intValue = retries.intValue + 1
                (callback as (Player) -> Unit).invoke(player)
                return
            } else {
                if (player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) {
                    player.prepare()
                }
                player.playWhenReady = true
                player.play()
            }
        } catch (e: Throwable) {
        }

        delay(600)

        // The callback runs only if playback is still wanted but not running after 600 ms.
        if (
            !readLoading(isLoading) && !readError(hasError) && !userInteracting.value &&
            !player.isPlaying && player.playWhenReady &&
            (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_IDLE)
        ) {
            retries.intValue = retries.intValue + 1
            try {
                (callback as (Player) -> Unit).invoke(player)
            } catch (e: Throwable) {
            }
        }
    }
}
