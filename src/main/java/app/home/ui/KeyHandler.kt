/*
 * Turns a key-down event into a consumed flag: kind 0 runs onKey on D-pad down, and every other
 * kind runs it on back.
 */
package app.home.ui

import androidx.compose.ui.input.key.KeyEvent
import app.compose.functions.Function1
import app.compose.functions.Supplier0

class KeyHandler(
    val kind: Int,
    val onKey: Supplier0?
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        return when (kind) {
            0 -> {
                // 20 = KEYCODE_DPAD_DOWN
                if (nativeEvent.action == 0 && nativeEvent.keyCode == 20) {
                    onKey?.invoke()
                    true
                } else {
                    false
                }
            }
            else -> {
                if (nativeEvent.action != 0) return false
                // 4 = KEYCODE_BACK
                when (nativeEvent.keyCode) {
                    4 -> {
                        // Kinds other than 0 require onKey, and a null one throws here.
                        onKey!!.invoke()
                        true
                    }
                    else -> false
                }
            }
        }
    }
}
