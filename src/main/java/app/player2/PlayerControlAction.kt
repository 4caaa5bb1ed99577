package app.player2

import androidx.media3.exoplayer.ExoPlayer
import com.cylalix.me.ui.activity.VodPlayerComposeActivity

/**
 * The VOD player's actions on its activity: 1 leaves, 2 toggles play and pause, 3 builds the player
 * (kept in activity.player) and returns it, 4 and 0 (CH− and CH+, the screen's onPrevious and onNext)
 * go to the player's previous and next position.
 */
class PlayerControlAction<T>(
    private val activity: VodPlayerComposeActivity,
    private val kind: Int,
) : () -> T {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        1 -> activity.finish()
        2 -> activity.player?.let { if (it.playWhenReady) it.pause() else it.play() } ?: Unit
        3 -> ExoPlayer.Builder(activity).build().also { activity.player = it }
        4 -> activity.player?.seekToPrevious() ?: Unit
        else -> activity.player?.seekToNext() ?: Unit
    } as T
}
