/*
 * Handles key-down events in one of two modes, fixed by the constructor used: the one taking three
 * FocusRequesters sets mode 1, and the query-based one sets mode 0. The three Any? fields hold
 * different types per mode: a query string, a coroutine scope and a dismiss lambda in mode 0, and
 * three focus requesters in mode 1. invoke casts these fields to match, so each field must be read
 * only in the mode that filled it.
 */
package app.vod.ui

import androidx.compose.ui.focus.FocusRequester
import app.player2.FocusRequestTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Multi-key event handler.
 * 
 * Mode 0 handles the back key; mode 1 handles DPAD navigation and confirm keys.
 */
class MultiKeyHandler : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    
    /**
     * Set only by the constructors: 1 for DPAD navigation, 0 for back-key handling.
     */
    val mode: Int
    val onPlay: () -> Unit
    val focusRequester: FocusRequester?
    val primaryFocus: Any?
    val tertiaryFocus: Any?
    val secondaryFocus: Any?
    
    constructor(
        onPlay: () -> Unit,
        focusRequester: FocusRequester?,
        primaryFocus: FocusRequester,
        tertiaryFocus: FocusRequester,
        secondaryFocus: FocusRequester
    ) {
        mode = 1
        this.onPlay = onPlay
        this.focusRequester = focusRequester
        this.primaryFocus = primaryFocus
        this.tertiaryFocus = tertiaryFocus
        this.secondaryFocus = secondaryFocus
    }
    
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val keyEvent = event.nativeKeyEvent
        // Both modes ignore everything except ACTION_DOWN.
        if (keyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        
        // Back key: with non-blank text run the action and launch a task, otherwise dismiss
        if (mode == 0) {
            // In mode 0 every key except back is passed through.
            if (keyEvent.keyCode != android.view.KeyEvent.KEYCODE_BACK) return false
            // With a blank or empty query, only the dismiss lambda runs. Otherwise onPlay runs
            // first, and then FocusRequestTask is launched in the stored scope without being
            // awaited. The back key is consumed in both cases.
            if ((primaryFocus as String).isNotBlank()) {
                onPlay()
                (secondaryFocus as CoroutineScope).launch(block = FocusRequestTask(focusRequester, null, 5))
            } else {
                (tertiaryFocus as () -> Unit)()
            }
            return true
        }
        
        // DPAD navigation
        val fallbackFocus = primaryFocus as FocusRequester
        // Mode 1 consumes each of these keys without checking whether the requested focus target
        // exists.
        when (keyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                (tertiaryFocus as FocusRequester).requestFocus()
                return true
            }
            
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                (secondaryFocus as FocusRequester).requestFocus()
                return true
            }
            
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                fallbackFocus.requestFocus()
                return true
            }
            
            // When focusRequester is null, up goes to the same target as down.
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                (focusRequester ?: fallbackFocus).requestFocus()
                return true
            }
            
            // Center and Enter both start playback without moving focus.
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER -> {
                onPlay()
                return true
            }
        }
        // Any other key in mode 1 is left for default handling.
        return false
    }
    
    /**
     * The query is stored in primaryFocus, the scope in secondaryFocus, and onDismiss in
     * tertiaryFocus, matching the casts in the mode-0 branch.
     */
    constructor(
        query: String,
        onPlay: () -> Unit,
        scope: CoroutineScope,
        onDismiss: () -> Unit,
        focusRequester: FocusRequester?
    ) {
        mode = 0
        this.primaryFocus = query
        this.onPlay = onPlay
        this.secondaryFocus = scope
        this.tertiaryFocus = onDismiss
        this.focusRequester = focusRequester
    }
}
