/*
 * Reacts to focus changes for one indexed item by running onFocus, then onSelect with its index.
 */
package app.vod.ui

import androidx.compose.ui.focus.FocusState

class FocusChangeCallback(
    private val onFocus: Function0<Unit>,
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : Function1<FocusState, Unit> {
    public override fun invoke(state: FocusState): Unit {
        // Losing focus does nothing.
        if (state.isFocused) {
            onFocus.invoke()
            onSelect.invoke(index)
        }
    }
}
