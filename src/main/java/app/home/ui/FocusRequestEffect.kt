/*
 * A suspend function object that, when run, requests focus and sets focusedState to true if
 * shouldFocus is set, and otherwise only sets it to false; the scope argument is unused.
 */
package app.home.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class FocusRequestEffect(
    val shouldFocus: Boolean,
    val focusRequester: FocusRequester,
    val focusedState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (shouldFocus) {
            focusRequester.requestFocus()
            focusedState.value = true
        } else {
            focusedState.value = false
        }
    }
}
