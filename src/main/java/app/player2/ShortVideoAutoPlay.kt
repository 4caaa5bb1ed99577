/*
 * After a 650 ms wait, re-checks the pause, overlay, cover, skip limit and current item. In short
 * mode it only counts the item as skipped and played. Otherwise it asks the player to play, waits
 * 450 ms, and counts the same two values when playback still has not started.
 */
package app.player2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.player.UiState
import kotlinx.coroutines.delay

/** 短视频自动开播调度：650ms 后判定，满足 (未暂停、播放列表未显示、无条目切换、skipCount<5、有当前条目)
 * 则要么累加 skipCount 与 playedCount，要么真播放；若 450ms 后仍未播放也累加两者。 */
internal class ShortVideoAutoPlay(
    private val shortMode: Boolean,
    private val player: ExoPlayer,
    private val pauseRequested: MutableState<Boolean>,
    private val overlayVisible: MutableState<Boolean>,
    private val coverBusy: MutableState<Boolean>,
    private val skipCount: MutableIntState,
    private val uiState: State<UiState>,
    private val playedCount: MutableIntState
) {
    suspend operator fun invoke() {
        delay(650L)
        // The conditions are read after the delay, so changes during the wait count. A selected
        // index out of range gives null and nothing happens. Because skipCount must be below 5, a
        // run with skipCount 4 raises it to 5 and every later run stops here.
        if (!pauseRequested.value && !overlayVisible.value && !coverBusy.value && skipCount.intValue < 5 && uiState.value.items.getOrNull(uiState.value.selectedIndex) != null) {
            if (shortMode) {
                skipCount.intValue++
                playedCount.intValue++
            } else {
                try {
                    // prepare() is called only in the idle and ended states.
                    if (player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) {
                        player.prepare()
                    }
                    // Errors from prepare or playWhenReady are swallowed, and the 450 ms check
                    // below still runs.
                    player.playWhenReady = true
                } catch (e: Throwable) {
                    // Mute media player interaction errors
                }
                delay(450L)
                // ENDED is excluded so a clip that already finished is not counted. pauseRequested
                // and coverBusy are re-read, so a pause during the wait is not counted either.
                if (!pauseRequested.value && !coverBusy.value && player.playbackState != Player.STATE_ENDED && !player.isPlaying) {
                    skipCount.intValue++
                    playedCount.intValue++
                }
            }
        }
    }
}
