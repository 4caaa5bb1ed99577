package app.vod.ui

/**
 * DPAD key event handler for focus navigation.
 * 
 * Handles DPAD navigation at the edges of a row.
 */
class DpadEdgeHandler(
    val index: Int,
    val requester: androidx.compose.ui.focus.FocusRequester,
    val count: Int,
    val items: List<*>,
    val lastRequester: androidx.compose.ui.focus.FocusRequester
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val keyEvent = event.nativeKeyEvent
        // Only key-down events are handled, so a single press acts once.
        if (keyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        
        // Up key on the first item - move focus to requester
        if (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP && index == 0) {
            requester.requestFocus()
            return true
        }
        
        // Right key - check edge
        if (keyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
            // On the last item, focus moves to the last-target requester.
            if (index == items.lastIndex) {
                lastRequester.requestFocus()
                return true
            }
        }
        
        // Every other key and position falls through to the default handling.
        return false
    }
}
