package app.player

import app.player2.PlayerActivityCoroutine
import com.cylalix.me.ui.activity.PlayerActivity

/** Where playback goes on when a stream ends. */
enum class NextDirection { RIGHT }

/**
 * A live stream that ended after it played was cut off: RIGHT carries on with the same channel, retrying the
 * line that was playing after 2 s, behind the last picture (PlayerActivityCoroutine 1).
 */
suspend fun playNext(direction: NextDirection, activity: PlayerActivity) {
    when (direction) {
        NextDirection.RIGHT -> PlayerActivityCoroutine(1, activity).run()
    }
}
