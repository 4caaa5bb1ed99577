/*
 * Copies each focus change into focusedState and, on gaining focus, launches a coroutine in scope
 * to bring the node into view. Both public constructors feed the private one. Their flag picks
 * whether a null requester is allowed or the requester is assumed present.
 */
package app.vod.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FocusStateHandler private constructor(
    private val scope: CoroutineScope,
    private val focusedState: MutableState<Boolean>,
    private val bringIntoViewRequester: BringIntoViewRequester?,
    private val requesterOptional: Boolean
) : Function1<FocusState, Unit> {

    constructor(
        bringIntoViewRequester: BringIntoViewRequester?,
        focusedState: MutableState<Boolean>,
        scope: CoroutineScope
    ) : this(scope, focusedState, bringIntoViewRequester, true)

    constructor(
        scope: CoroutineScope,
        focusedState: MutableState<Boolean>,
        bringIntoViewRequester: BringIntoViewRequester
    ) : this(scope, focusedState, bringIntoViewRequester, false)

    public override fun invoke(state: FocusState): Unit {
        // Set before the check, so losing focus writes false and launches nothing.
        focusedState.value = state.isFocused
        if (focusedState.value) {
            // With the optional-requester constructor a missing requester is skipped.
            if (requesterOptional) {
                if (bringIntoViewRequester != null)
                    scope.launch {
                        bringIntoViewRequester.bringIntoView()
                    }
            } else
                scope.launch {
                    // The non-null constructor is the only one that clears the flag, so the
                    // requester is present here.
                    bringIntoViewRequester!!.bringIntoView()
                }
        }
    }
}
