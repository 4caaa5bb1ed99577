/*
 * Installs one of three pointer-input behaviours chosen by kind: a vertical drag detector for 0
 * and tap detectors otherwise, each given the shared MutableState<Boolean>.
 */
package app.player2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

class GestureInputHandler(private val state: MutableState<Boolean>, private val kind: Int) :
    PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        when (kind) {
            0 -> {
                val accumulator = kotlin.jvm.internal.b0()
                // Starts true and is reset to true by FlagSetter on drag end or cancel, so each
                // new drag begins with the flag raised; it and accumulator are recreated whenever
                // this block restarts.
                val isFirstDrag = Ref.BooleanRef().apply { element = true }
                detectVerticalDragGestures(
                    onDragEnd = FlagSetter(isFirstDrag, 2),
                    onDragCancel = FlagSetter(isFirstDrag, 3),
                    onVerticalDrag = androidx.compose.foundation.contextmenu.l_2(isFirstDrag, accumulator, state, 4),
                )
            }
            1 -> detectTapGestures(onTap = androidx.compose.foundation.text.contextmenu.provider.b_2(state, 2))
            else -> detectTapGestures(onTap = androidx.compose.foundation.text.contextmenu.provider.b_2(state, 5))
        }
    }
}
