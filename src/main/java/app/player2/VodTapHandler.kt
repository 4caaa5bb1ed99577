/*
 * Pointer input for one indexed item runs Compose's tap detector. Presses go to
 * PressIndicatorCoroutine with the index and both pressed-state holders. Taps go to OffsetCallback
 * with onTapCallback and the index.
 */
package app.player2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 指针输入处理：按下与点击手势
 */
private class VodTapHandler(
    private val index: Int,
    private val pressedState: MutableState<Int?>,
    private val pressedIndex: MutableIntState,
    private val onTapCallback: (Int) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps looping over gestures until the pointer input is cancelled.
        detectTapGestures(
            onPress = PressIndicatorCoroutine(index, pressedState, pressedIndex),
            onTap = OffsetCallback(onTapCallback, index)
        )
    }
}
