/*
 * Installs the player screen's tap handling as a pointer-input handler. While neither the overlay
 * nor the menu is shown, a long press shows the overlay. Taps go to TapGestureLambda, which gets
 * the same shared Compose states, the player and the coroutine scope.
 */
package app.player2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

internal class PlayerTapGestureHandler(
    private val brightness: MutableIntState,
    private val lastTapTime: MutableLongState,
    private val doubleTapTimeout: MutableLongState,
    private val overlayShown: MutableState<Boolean>,
    private val menuShown: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val sliderPosition: MutableState<Float>,
    private val seekPosition: MutableState<Float>,
    private val isSeeking: MutableState<Boolean>,
    private val isMuted: MutableState<Boolean>,
    private val showPanel: MutableState<Boolean>,
    private val lastTapPosition: MutableState<Float>,
    private val player: ExoPlayer,
    private val scope: CoroutineScope
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The condition is read once each time the handler runs. When the overlay or menu is up,
        // that run installs no detector at all.
        if (!overlayShown.value && !menuShown.value) {
            // The qualified this selects the handler's own scope field inside the
            // PointerInputScope receiver.
            detectTapGestures(
                onLongPress = { overlayShown.value = true },
                onTap = TapGestureLambda(brightness, lastTapTime, doubleTapTimeout, controlsVisible, isBuffering, sliderPosition, overlayShown, menuShown, seekPosition, isSeeking, isMuted, showPanel, lastTapPosition, player, this@PlayerTapGestureHandler.scope)
            )
        }
    }
}
