package app.player2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.gesture.PressGestureLambda
import app.image.OneArgLambdaDispatcher

/**
 * Pointer handler that takes presses and taps; a tap does nothing.
 */
object TapConsumingHandler : PointerInputEventHandler {
    /**
     * detectTapGestures keeps listening until the pointer input is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onPress = PressGestureLambda(3, 2, null), onTap = OneArgLambdaDispatcher(19))
    }
}
