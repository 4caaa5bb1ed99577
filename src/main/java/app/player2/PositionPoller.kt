/*
 * Loops forever. While progressPlaying is true, it copies the player's position into the progress
 * fraction and the formatted time texts; otherwise it only sleeps. It never returns, so the caller
 * ends it by cancelling the coroutine, which delay observes.
 */
package app.player2

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

/**
 * 播放位置轮询：播放时每 250ms 更新进度条，时间文本仅在秒数变化时更新；未播放时每 600ms 检查一次
 */
suspend fun pollPosition(
    progressPlaying: Boolean,
    player: ExoPlayer,
    progress: MutableFloatState,
    positionText: MutableState<String>,
    durationText: MutableState<String>
) {
    // Long.MIN_VALUE can never equal a computed second count, which is zero or more, so the first
    // pass always writes both texts.
    var lastCurrentSec = Long.MIN_VALUE
    var lastTotalSec = Long.MIN_VALUE
    while (true) {
        if (progressPlaying) {
            val dur = player.duration
            val pos = player.currentPosition
            // A duration of zero or less, as when it is not yet known, gives 0. For example, pos
            // 61500 with dur 180000 gives about 0.342.
            progress.floatValue = if (dur > 0) (pos.toFloat() / dur).coerceIn(0f, 1f) else 0f

            val currentSec = if (pos > 0) pos / 1000 else 0L
            val totalSec = if (dur > 0) dur / 1000 else 0L

            // 仅秒数变化时更新文本（避免每 250ms 都触发重组）
            if (currentSec != lastCurrentSec) {
                positionText.value = formatDuration(pos)
            }
            if (totalSec != lastTotalSec) {
                durationText.value = formatDuration(dur)
            }
            lastCurrentSec = currentSec
            lastTotalSec = totalSec
            delay(250)
        } else {
            // 暂停时重置，确保播放恢复后立即更新
            lastCurrentSec = Long.MIN_VALUE
            lastTotalSec = Long.MIN_VALUE
            delay(600)
        }
    }
}
