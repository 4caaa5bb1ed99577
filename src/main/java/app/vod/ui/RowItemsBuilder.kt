/*
 * Content lambda for a lazy list that adds one entry per element of items and renders each through
 * VodGridItemContent. Each entry receives the view model, the tabs, the focus and selection states
 * and four focus requesters. The builder keeps no state of its own; every entry sees the same
 * forwarded instances, so changes to the shared states reach all of them.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import app.player.VodHomeViewModel
import app.player2.IndexedListGetter

class RowItemsBuilder(
    private val items: List<Any?>,
    private val initialIndex: Int,
    private val viewModel: VodHomeViewModel,
    private val tabs: List<Any?>,
    private val focusState: State<Any?>,
    private val selectedState: MutableState<Boolean>,
    private val firstFocus: FocusRequester,
    private val secondFocus: FocusRequester,
    private val thirdFocus: FocusRequester,
    private val fourthFocus: FocusRequester
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.items(
            count = items.size,
            key = null,
            contentType = IndexedListGetter(items, 4),
            itemContent = composableLambdaInstance(
                2039820996, true,
                VodGridItemContent(
                    items = items,
                    initialIndex = initialIndex,
                    state = viewModel,
                    tabs = tabs,
                    focusState = focusState,
                    list = items,
                    selectedState = selectedState,
                    firstFocus = firstFocus,
                    secondFocus = secondFocus,
                    thirdFocus = thirdFocus,
                    fourthFocus = fourthFocus
                )
            )
        )
    }
}
