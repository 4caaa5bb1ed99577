package app.player2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.player2.ShortVideoComposables.handleSeekTap
import app.player2.ShortVideoComposables.restartProgressJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 把播放器事件同步到 Compose 状态的 Player.Listener:
 *   onIsPlayingChanged / onPlaybackStateChanged / onPlayerError / onRenderedFirstFrame。
 */
class PlayerStateListener(
    val player: ExoPlayer,
    val playbackState: MutableIntState,
    val isBuffering: MutableState<Boolean>,
    val hasError: MutableState<Boolean>,
    val scope: CoroutineScope,
    val retryState: MutableState<Boolean>,
    val networkState: MutableState<Boolean>,
    val retryCount: MutableIntState,
    val retryDelay: MutableLongState,
    val retryJob: MutableState<Job?>,
    val clock: State<Long>,
    val errorCount: MutableIntState,
    val isPlaying: MutableState<Boolean>,
    val pendingJob: MutableState<Job?>,
    val firstFrameRendered: MutableState<Boolean>,
    val isPrepared: MutableState<Boolean>,
    val statusText: MutableState<String>,
    val wasPlaying: MutableState<Boolean>,
    val positionMs: MutableIntState,
    val durationMs: MutableLongState,
    val controlsVisible: MutableState<Boolean>,
    val stallWatchdog: MutableState<Boolean>,
    val readyFlag: MutableState<Boolean>
) : Player.Listener {

    /**
     * Playing restarts the progress job. Pausing cancels it, and the pause state is applied only
     * when isPrepared is set and playback is not finished.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // A successful start resets the retry counter, so later failures count from zero.
            retryCount.intValue = 0
            isPrepared.value = false
            // Clears the watchdog only after a pause has set wasPlaying; the pause branch sets
            // both together.
            if (wasPlaying.value) stallWatchdog.value = false
            restartProgressJob(scope, this.isPlaying, pendingJob, player, stallWatchdog, retryState, networkState)
        } else {
            this.isPlaying.value = true
            pendingJob.value?.cancel(null)
            pendingJob.value = null
            // Any of these three conditions counts as finished and skips the pause state below.
            // firstFrameRendered is set only by onRenderedFirstFrame, so no pause state is shown
            // before the first frame.
            val finished = networkState.value || isBuffering.value || !firstFrameRendered.value
            if (isPrepared.value && !finished) {
                statusText.value = "暂停"
                wasPlaying.value = true
                positionMs.intValue = 0
                durationMs.longValue = 0L
                controlsVisible.value = false
                stallWatchdog.value = true
            }
        }
    }

    override fun onPlaybackStateChanged(@Player.State playbackState: Int) {
        this.playbackState.intValue = playbackState
        // Player.State values: 1 is STATE_IDLE, 2 STATE_BUFFERING and 3 STATE_READY. Idle is shown
        // as buffering too.
        val buffering = playbackState == 2 || playbackState == 1
        isBuffering.value = buffering
        if (playbackState == 3) {
            isBuffering.value = false
        }
        // Both retry calls are skipped while hasError is true.
        if (!hasError.value) {
            if (playbackState == 1) {
                handleSeekTap(scope, hasError, retryState, networkState, retryCount, retryDelay, retryJob, player, clock, errorCount, false)
            }
            // READY with playWhenReady set but not playing gets the same retry call as IDLE.
            if (playbackState == 3 && !player.isPlaying && player.playWhenReady) {
                handleSeekTap(scope, hasError, retryState, networkState, retryCount, retryDelay, retryJob, player, clock, errorCount, false)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!hasError.value) {
            // Only this path passes true as the last argument; the state-change paths pass false.
            handleSeekTap(scope, hasError, retryState, networkState, retryCount, retryDelay, retryJob, player, clock, errorCount, true)
        }
    }

    override fun onRenderedFirstFrame() {
        firstFrameRendered.value = true
        readyFlag.value = true
        isBuffering.value = false
    }
}
