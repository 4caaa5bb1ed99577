/*
 * A key callback that treats key-up of D-pad center or Enter as a select and calls onSelect unless
 * skipCallback is set. Both keys are consumed either way, while key-down events and other keys
 * return false.
 */
package app.home.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class SelectKeyHandler(val skipCallback: Boolean, val onSelect: () -> Unit) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent) = event.let { ev ->
        if (ev.type == KeyEventType.KeyUp) {
            val key = ev.key
            if (key == Key.DirectionCenter || key == Key.Enter) {
                if (!skipCallback) {
                    onSelect.invoke()
                }
                true
            } else false
        } else false
    }
}
