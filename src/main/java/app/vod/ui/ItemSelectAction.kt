/*
 * Callback that reports a fixed index to onSelect and then moves focus; with a null requester,
 * focus stays where it is.
 */
package app.vod.ui

import androidx.compose.ui.focus.FocusRequester

class ItemSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
    private val focusRequester: FocusRequester?
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
        focusRequester?.requestFocus()
    }
}
