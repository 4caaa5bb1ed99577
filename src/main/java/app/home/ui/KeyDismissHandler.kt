/*
 * A key-event callback that inspects the platform event behind a Compose KeyEvent and returns
 * whether it consumed it. It returns false for every other key.
 */
package app.home.ui

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent

/** Consumes Back while [dismissOnBack] is set, otherwise consumes D-pad down. */
class KeyDismissHandler(
    val onDownKey: (() -> Unit)?,
    val onBackKey: (() -> Unit)?,
    val dismissOnBack: Boolean,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        var result = false
        // Only ACTION_DOWN is acted on, so the matching key-up is never consumed. A handled key is
        // consumed even when its callback is null.
        if (event.action == AndroidKeyEvent.ACTION_DOWN) {
            val code = event.keyCode
            if (code == AndroidKeyEvent.KEYCODE_BACK) {
                if (dismissOnBack) {
                    onBackKey?.invoke()
                    result = true
                }
            } else if (code == AndroidKeyEvent.KEYCODE_DPAD_DOWN) {
                if (!dismissOnBack) {
                    onDownKey?.invoke()
                    result = true
                }
            }
        }
        return result
    }
}
