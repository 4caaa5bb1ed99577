/*
 * Focus callback for one indexed item: only on gaining focus it runs onFocused, reports its index,
 * then writes it to the shared selectedIndex state; losing focus does nothing.
 */
package app.vod.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusState

class FocusChangeListener(
    private val onFocused: () -> Unit,
    private val onIndexSelected: (Int) -> Unit,
    private val index: Int,
    private val selectedIndex: MutableIntState,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            onFocused()
            onIndexSelected(index)
            selectedIndex.intValue = index
        }
    }
}
