/*
 * Requests focus for the given requester each time it is invoked.
 */
package app.player2

import androidx.compose.ui.focus.FocusRequester

/** LaunchedEffect 中请求焦点。 */
internal class FocusRequestCoroutine(
    private val focusRequester: FocusRequester
) {
    suspend operator fun invoke() {
        focusRequester.requestFocus()
    }
}
