/*
 * Turns Compose key events into player actions through the shared state objects passed in; true
 * marks a key as consumed and false lets it pass on. While visibleState is true, the seek and
 * confirm keys are declined so other handlers receive them. The seek path keeps seekSteps,
 * lastKeyTime and seekAmount between calls, so the timing of successive events decides how far a
 * held key reaches.
 */
package app.player2

import android.os.SystemClock
import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.media3.exoplayer.ExoPlayer

/** Handles remote-control and media key events on the player screen, including seeking that
 * grows in steps while a seek key is held down. */
class KeyEventHandler(
    private val onBack: Function0<Unit>,
    private val onPlay: Function0<Unit>,
    private val visibleState: MutableState<Boolean>,
    private val onPlayPause: Function0<Unit>,
    private val onSeekState: MutableState<Boolean>,
    private val onSeekStateB: MutableState<Boolean>,
    private val onHideState: MutableState<Boolean>,
    private val onHide: Function0<Unit>,
    private val seekSteps: MutableIntState,
    private val lastKeyTime: MutableLongState,
    private val seekAmount: MutableLongState,
    private val seekTimeBase: MutableLongState,
    private val seekTitle: MutableState<String>,
    private val seekInfo: MutableState<String>,
    private val player: ExoPlayer,
    private val onSeek: Function1<Long, Unit>,
    private val holdStart: MutableLongState,
    private val holdState: MutableState<Boolean>,
    private val holdSteps: MutableIntState,
    private val holdTime: MutableLongState,
    private val holdInfo: MutableState<String>,
    private val holdAmount: MutableLongState,
) : Function1<androidx.compose.ui.input.key.KeyEvent, Boolean> {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        // Only down events count; a held key's auto-repeat still arrives as further down events
        // with a raised repeatCount.
        if (nativeEvent.action != KeyEvent.ACTION_DOWN) return false
        when (nativeEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back hides the visible panel first and only calls onBack when nothing is shown,
                // so leaving from an open panel takes two presses.
                if (visibleState.value) {
                    visibleState.value = false
                } else {
                    onBack()
                }
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                ShortVideoComposables.toggleOverlay(onPlayPause, onSeekState, onSeekStateB, onHideState)
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!visibleState.value) {
                    visibleState.value = true
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                onPlay()
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                onSeekStateB.value = false
                onHideState.value = true
                onHide()
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (visibleState.value) return false
                // A repeatCount above zero marks an auto-repeated event from a held key, which is
                // what lets the step grow.
                seek(-1, -5000L, nativeEvent.repeatCount > 0)
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (visibleState.value) return false
                seek(1, 5000L, nativeEvent.repeatCount > 0)
                return true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (visibleState.value) return false
                ShortVideoComposables.toggleOverlay(onPlayPause, onSeekState, onSeekStateB, onHideState)
                return true
            }
            else -> return false
        }
    }

    /**
     * Direction is 1 or -1; defaultDelta is the signed 5000 ms step handed to resumePlayback,
     * while seekAmount holds the unsigned running total.
     */
    private fun seek(direction: Int, defaultDelta: Long, isRepeat: Boolean) {
        val now = SystemClock.uptimeMillis()
        // Growth needs the same direction as last time, at most 650 ms since the previous key, and
        // a repeat event. Holding right with events 100 ms apart gives 5000, 10000, 15000; a fresh
        // press, a gap over 650 ms or a direction change restarts at 5000.
        if (seekSteps.intValue == direction && now - lastKeyTime.longValue <= 650L && isRepeat) {
            seekAmount.longValue += 5000L
        } else {
            seekSteps.intValue = direction
            seekAmount.longValue = 5000L
        }
        // Stored after the comparison, so the 650 ms window runs between consecutive events, not
        // from the first press.
        lastKeyTime.longValue = now
        ShortVideoComposables.showControlsTemporarily(seekTimeBase, seekTitle, seekInfo)
        ShortVideoComposables.resumePlayback(player, onSeek, onSeekStateB, holdStart, onHideState, defaultDelta)
        // Integer division; since the amount moves in 5000 ms steps, 15000 gives exactly 15.
        val totalSeconds = seekAmount.longValue / 1000
        ShortVideoComposables.resetPlayState(seekTitle, holdState, holdSteps, holdTime, holdInfo, seekInfo, holdAmount, direction, totalSeconds, isRepeat)
    }
}
