/*
 * Acts as a no-argument callback: in CONTENT it focuses the requester at index, skipping a missing
 * one, and switches to TOP_NAV; otherwise it defers to onNotContent.
 */
package app.vod.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class FocusContentAction(
    private val requesters: List<FocusRequester>,
    private val index: Int,
    private val onNotContent: () -> Unit,
    private val focusState: MutableState<VodFocusArea>,
) : () -> Unit {
    override fun invoke() {
        if (focusState.value == VodFocusArea.CONTENT) {
            requesters.getOrNull(index)?.requestFocus()
            // Set even when no requester exists at index.
            focusState.value = VodFocusArea.TOP_NAV
        } else {
            onNotContent()
        }
    }
}
