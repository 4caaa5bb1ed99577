/*
 * Installs tap detection for pointer input, with mode choosing one of three setups. All three
 * share a FocusOnPressSuspend press handler built from focusRequester, each with a different type.
 * onTap and payload are stored untyped and cast in invoke by mode, so the mode given must match
 * the argument types. Mode 0 expects a () -> Unit and a CoroutineScope, mode 1 a (String) -> Unit
 * and a String, and any other mode two () -> Unit lambdas.
 */
package app.vod.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.home.ui.FocusOnPressSuspend
import app.player2.FocusTapCallback
import kotlinx.coroutines.CoroutineScope

/**
 * Tap/long-press gesture handler with a focus-aware press handler.
 * 
 * The mode selects which tap and long-press actions are installed.
 */
class TapGestureHandler : PointerInputEventHandler {
    
    val mode: Int
    val onTap: Function<*>
    val focusRequester: FocusRequester
    val payload: Any?
    
    constructor(onTap: () -> Unit, focusRequester: FocusRequester, payload: () -> Unit) {
        // This constructor always selects mode 2, the only setup with a long press: onTap becomes
        // the long-press action and payload the tap action.
        mode = 2
        this.onTap = onTap
        this.focusRequester = focusRequester
        this.payload = payload
    }
    
    /**
     * detectTapGestures suspends while pointer input is active, so each call runs exactly one
     * branch.
     */
    override suspend fun PointerInputScope.invoke() {
        when (mode) {
            // Mode 0 casts payload to CoroutineScope and passes it, with onTap and focusRequester,
            // to build the tap action; any other payload type throws a ClassCastException here.
            0 -> {
                val interaction = FocusOnPressSuspend(
                    interaction = focusRequester,
                    presses = null,
                    type = 4
                )
                detectTapGestures(
                    onPress = interaction,
                    onTap = androidx.compose.foundation.o_2(
                        onTap as () -> Unit,
                        payload as CoroutineScope,
                        focusRequester,
                        10
                    )
                )
            }
            
            // Mode 1 casts payload to String and onTap to a String-taking lambda; the tap action
            // is built from both.
            1 -> {
                val interaction = FocusOnPressSuspend(
                    interaction = focusRequester,
                    presses = null,
                    type = 6
                )
                detectTapGestures(
                    onPress = interaction,
                    onTap = androidx.compose.animation.core.i(27, onTap as (String) -> Unit, payload as String)
                )
            }
            
            else -> {
                // Reached for mode 2 and for any mode other than 0 and 1.
                val longPress = FocusTapCallback(13, onTap as () -> Unit)
                val interaction = FocusOnPressSuspend(
                    interaction = focusRequester,
                    presses = null,
                    type = 7
                )
                detectTapGestures(
                    onLongPress = longPress,
                    onPress = interaction,
                    onTap = FocusTapCallback(14, payload as () -> Unit)
                )
            }
        }
    }
    
    /**
     * The mode is stored as given and the arguments are not checked here, so a mismatch surfaces
     * only as a cast failure in invoke.
     */
    constructor(focusRequester: FocusRequester, onTap: Function<*>, payload: Any?, mode: Int) {
        this.mode = mode
        this.focusRequester = focusRequester
        this.onTap = onTap
        this.payload = payload
    }
}
