/*
 * Wraps a no-argument action as a one-argument callback, and kind decides whether the argument is
 * ignored or must report focus.
 */
package app.player2

import androidx.compose.ui.focus.FocusState

class FocusTapCallback(
    private val kind: Int,
    private val action: (() -> Unit)?,
) : (Any?) -> Unit {

    override fun invoke(input: Any?) {
        when (kind) {
            4, 5, 13 -> action?.invoke()
            // Kinds 7 to 10 expect a FocusState, and the action runs only when it is focused.
            7, 8, 9, 10 -> if ((input as FocusState).isFocused) action!!.invoke()
            else -> action!!.invoke()
        }
    }
}
