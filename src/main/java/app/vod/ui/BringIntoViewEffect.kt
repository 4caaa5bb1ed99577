/*
 * Wraps a BringIntoViewRequester so a coroutine can call it directly, suspending until its element
 * has been scrolled into view.
 */
package app.vod.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

class BringIntoViewEffect(
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val label: Any?,
    private val kind: Int
) {
    suspend operator fun invoke() {
        bringIntoViewRequester.bringIntoView()
    }
}
