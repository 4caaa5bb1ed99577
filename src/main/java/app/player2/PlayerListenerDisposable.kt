/*
 * On teardown, writes the player's current position into the existing history entry for channelId,
 * then detaches the listener.
 */
package app.player2

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import app.desktop.remote.HistoryEntry
import app.desktop.remote.WatchHistoryRepository

internal class PlayerListenerDisposable(
    private val historyStore: WatchHistoryRepository,
    private val player: ExoPlayer,
    private val vodId: String,
    private val episodeTitle: String,
    private val listener: PlayerEventListener,
    private val channelId: String,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // Only an existing entry is updated. With no matching id, nothing is saved.
            val entry: HistoryEntry? = historyStore.getAll().firstOrNull { it.id == channelId }
            val position = player.currentPosition
            // 播放超过 1 秒才更新历史进度
            if (entry != null && position > 1000L) {
                historyStore.save(
                    entry.copy(vodId = vodId, episodeTitle = episodeTitle, durationMs = 0L, positionMs = position)
                )
            }
        } catch (_: Throwable) {
        }
        // This runs after the try block, so the listener is removed even when reading or saving
        // history throws.
        player.removeListener(listener)
    }
}
