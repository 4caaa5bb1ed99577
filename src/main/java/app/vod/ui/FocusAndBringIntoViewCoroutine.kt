/*
 * Requests focus on a requester, then, if one was given, suspends while its paired element is
 * scrolled into view.
 */
package app.vod.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusRequester

class FocusAndBringIntoViewCoroutine (
    private val focusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester?,
){
    suspend operator fun invoke() {
        focusRequester.requestFocus()
        bringIntoViewRequester?.bringIntoView()
    }
}
