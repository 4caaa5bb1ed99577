/*
 * Mirrors ExoPlayer callbacks into Compose state holders supplied by the caller; the listener
 * reads and writes them, and the same holders are handed on to scheduleRestart and
 * restartProgressJob. Starting playback clears the retry count and the pause request and restarts
 * the progress job, while stopping cancels that job and may show a pause hint. Idle,
 * ready-but-not-playing and error events schedule a restart unless coverBusy is set, and only
 * onPlayerError passes true as the last argument.
 */
package app.player2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.player2.ShortVideoComposables.scheduleRestart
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
    val coverBusy: MutableState<Boolean>,
    val scope: CoroutineScope,
    val restarting: MutableState<Boolean>,
    val ended: MutableState<Boolean>,
    val retryCount: MutableIntState,
    val lastRetryAt: MutableLongState,
    val retryJob: MutableState<Job?>,
    val positionMs: State<Long>,
    val errorCount: MutableIntState,
    val progressShown: MutableState<Boolean>,
    val progressJob: MutableState<Job?>,
    val firstFrameRendered: MutableState<Boolean>,
    val pauseRequested: MutableState<Boolean>,
    val hintText: MutableState<String>,
    val hintPauseIcon: MutableState<Boolean>,
    val hintDirection: MutableIntState,
    val hintSeconds: MutableLongState,
    val hintLabel: MutableState<Boolean>,
    val hintVisible: MutableState<Boolean>,
    val readyFlag: MutableState<Boolean>
) : Player.Listener {

    /**
     * Playing restarts the progress job. Pausing cancels it, and the pause state is applied only
     * when pauseRequested is set and playback is not finished.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // Real playback resets the retry counter shared with scheduleRestart, so later
            // failures count from zero.
            retryCount.intValue = 0
            pauseRequested.value = false
            // Hides the hint only while it shows the pause icon; the pause branch sets both
            // together.
            if (hintPauseIcon.value) hintVisible.value = false
            restartProgressJob(scope, progressShown, progressJob, player, hintVisible, restarting, ended)
        } else {
            progressShown.value = true
            // Cancelling and dropping the reference leaves progressJob null for the whole pause.
            progressJob.value?.cancel(null)
            progressJob.value = null
            // Example: pauseRequested true, ended false, isBuffering false and a rendered first
            // frame give finished false, so the pause hint shows; the same pause during buffering
            // or before the first frame shows nothing.
            val finished = ended.value || isBuffering.value || !firstFrameRendered.value
            if (pauseRequested.value && !finished) {
                hintText.value = "暂停"
                hintPauseIcon.value = true
                // The remaining hint fields are reset so values from an earlier hint are not
                // reused.
                hintDirection.intValue = 0
                hintSeconds.longValue = 0L
                hintLabel.value = false
                hintVisible.value = true
            }
        }
    }

    override fun onPlaybackStateChanged(@Player.State playbackState: Int) {
        // The this qualifier is needed because the parameter shadows the property of the same
        // name.
        this.playbackState.intValue = playbackState
        // Idle is shown as buffering too.
        val buffering = playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE
        isBuffering.value = buffering
        if (playbackState == Player.STATE_READY) {
            isBuffering.value = false
        }
        // Both retry calls are skipped while coverBusy is true.
        if (!coverBusy.value) {
            if (playbackState == Player.STATE_IDLE) {
                scheduleRestart(scope, coverBusy, restarting, ended, retryCount, lastRetryAt, retryJob, player, positionMs, errorCount, false)
            }
            // Ready with playWhenReady set but not playing is handled like idle; a player whose
            // playWhenReady is false does not match this check.
            if (playbackState == Player.STATE_READY && !player.isPlaying && player.playWhenReady) {
                scheduleRestart(scope, coverBusy, restarting, ended, retryCount, lastRetryAt, retryJob, player, positionMs, errorCount, false)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!coverBusy.value) {
            scheduleRestart(scope, coverBusy, restarting, ended, retryCount, lastRetryAt, retryJob, player, positionMs, errorCount, true)
        }
    }

    override fun onRenderedFirstFrame() {
        // firstFrameRendered is never cleared here, so after the first frame a pause can show its
        // hint whenever playback is neither ended nor buffering.
        firstFrameRendered.value = true
        readyFlag.value = true
        isBuffering.value = false
    }
}
