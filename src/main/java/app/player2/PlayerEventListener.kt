/*
 * Bridges ExoPlayer callbacks to shared Compose state and, in a few cases, back to the player. A
 * start of playback clears pending autoplay and resume requests and resets retryCount; state
 * changes track buffering, mark the end once, finish a pending autoplay, seek once to a saved
 * position and retry when the player sits idle or ready but not playing; errors report a status
 * and retry unless paused. The pause status is reported only when not buffering and once
 * SystemClock.uptimeMillis has reached deadlineMillis, so that deadline must be set on the same
 * uptime clock.
 */
package app.player2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

/**
 * 播放器事件监听。
 * 干活的是三个函数：
 * - onIsPlayingChanged：播放/暂停切换
 * - onPlaybackStateChanged：缓冲、播完、Seek恢复、重试
 * - onPlayerError：播放错误
 */
class PlayerEventListener(
    val playing: MutableState<Boolean>,       // 是否正在播放
    val autoplayPending: MutableState<Boolean>,
    val resumePending: MutableState<Boolean>,
    val retryCount: MutableIntState,          // 重试计数
    val buffering: MutableState<Boolean>,     // 是否在缓冲
    val deadlineMillis: MutableLongState,     // 截止时间
    val errorMessage: MutableState<String>,   // 错误提示
    val resumeFlag: MutableState<Boolean>,    // 恢复播放标志
    val retryIndex: MutableIntState,          // 重试索引
    val retryDelay: MutableLongState,         // 重试延迟
    val stallFlag: MutableState<Boolean>,     // 卡顿标志
    val pauseNotice: MutableState<Boolean>,   // 暂停提示
    val lastErrorTime: MutableLongState,      // 最后错误时间
    val player: ExoPlayer,                    // 回调里用到的播放器
    val ended: MutableState<Boolean>,         // 播完标志
    val seekDone: MutableState<Boolean>,      // Seek完成标志
    val resumePosition: MutableLongState,     // 恢复进度
    val scope: CoroutineScope,                // 协程作用域
    val retryTimeout: MutableLongState,       // 重试超时时间
    val retrying: MutableState<Boolean>,
    val onRetry: (Any?) -> Unit,              // 重试回调
) : Player.Listener {

    /** 播放/暂停切换 */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // A real start means any earlier autoplay or resume request has been met, so they are
        // cleared and later failures count retries from zero.
        playing.value = isPlaying
        if (isPlaying) {
            autoplayPending.value = false
            resumePending.value = false
            retryCount.intValue = 0
        }
        // Buffering also drops isPlaying, so the buffering check keeps a stall from being reported
        // as a pause; before deadlineMillis, pauses are not reported at all.
        if (!isPlaying && !buffering.value
            && android.os.SystemClock.uptimeMillis() >= deadlineMillis.longValue
        ) {
            applyPlaybackStatus(
                errorMessage, resumeFlag, retryIndex, retryDelay,
                stallFlag, pauseNotice, lastErrorTime, "暂停"
            )
        } else if (isPlaying && resumeFlag.value) {
            pauseNotice.value = false
        }
    }

    /** 播放状态变更:缓冲/播完/Seek恢复/重试 */
    override fun onPlaybackStateChanged(playbackState: Int) {
        val isBuffering = playbackState == Player.STATE_BUFFERING
        // Acting only when the buffering value changes stops repeated callbacks with the same
        // state from reporting twice; leaving buffering while still not playing and past the
        // deadline reports the same pause status as onIsPlayingChanged.
        if (isBuffering != buffering.value) {
            buffering.value = isBuffering
            if (isBuffering) {
                if (resumeFlag.value) {
                    pauseNotice.value = false
                }
            } else if (!playing.value
                && android.os.SystemClock.uptimeMillis() >= deadlineMillis.longValue
            ) {
                applyPlaybackStatus(
                    errorMessage, resumeFlag, retryIndex, retryDelay,
                    stallFlag, pauseNotice, lastErrorTime, "暂停"
                )
            }
        }
        // A pending autoplay sets playWhenReady already while buffering so playback can start once
        // data is ready; the READY case below also calls play if it still has not started.
        if (playbackState == Player.STATE_BUFFERING && isRequestPending(autoplayPending)) {
            player.playWhenReady = true
        }
        // 播放完成;准备好后继续播放
        if (playbackState == Player.STATE_ENDED && !ended.value) {
            ended.value = true
        }
        if (playbackState == Player.STATE_READY && isRequestPending(autoplayPending) && !player.isPlaying) {
            player.playWhenReady = true
            player.play()
        }
        // 准备好后Seek到恢复位置(不可Seek时也只尝试一次)
        if (playbackState == Player.STATE_READY && !seekDone.value && resumePosition.longValue > 0) {
            if (player.isCurrentMediaItemSeekable) {
                val duration = player.duration
                val target = if (duration > 0) {
                    // Keeps at least 5 s before the end: duration 60000 and resume 58000 seek to
                    // 55000; duration 3000 clamps the upper bound to 0 and seeks to 0. A
                    // non-positive duration, such as an unknown one, seeks to the saved position
                    // unchanged.
                    resumePosition.longValue.coerceIn(0L, (duration - 5000L).coerceAtLeast(0L))
                } else {
                    resumePosition.longValue
                }
                player.seekTo(target)
            }
            seekDone.value = true
        }
        // 空闲或就绪却未播放时重试
        if (!isPaused(resumePending) && !isRequestPending(autoplayPending) && !ended.value
        ) {
            if (playbackState == Player.STATE_IDLE) {
                retryPlayback(scope, resumePending, autoplayPending, ended, retryCount, retryTimeout, retrying, onRetry, player, false)
            }
            if (playbackState == Player.STATE_READY && player.playWhenReady && !player.isPlaying) {
                retryPlayback(scope, resumePending, autoplayPending, ended, retryCount, retryTimeout, retrying, onRetry, player, false)
            }
        }
    }

    /** 播放器出错 */
    override fun onPlayerError(error: PlaybackException) {
        // The error status is set even when paused; only the retry depends on isPaused.
        applyPlaybackStatus(
            errorMessage, resumeFlag, retryIndex, retryDelay,
            stallFlag, pauseNotice, lastErrorTime, "播放错误"
        )
        if (!isPaused(resumePending)) {
            retryPlayback(scope, resumePending, autoplayPending, ended, retryCount, retryTimeout, retrying, onRetry, player, true)
        }
    }
}
