/*
 * Builds the item content for two lazy lists, chosen by kind: 0 renders a poster card in the VOD
 * grid, and 1 renders a row in the category tab list. Each constructor fills the same untyped
 * fields with different objects, and invoke casts them back according to kind. Both branches run
 * the same flag check to skip unchanged items. They then build a modifier chain from focus,
 * focus-change and key handlers that are remembered in a fixed order. Kind 0 ends in VodPosterCard
 * and kind 1 in ListItemRow.
 */
package app.vod.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp
import com.cylalix.me.data.model.VodItem
import app.compose.thunks.TvDimensions
import app.home.ui.KeyAndFocusHandler
import app.player.VodHomeViewModel
import app.player.VodTab
import app.player.VodTab.Search
import app.player.VodTab.History
import app.player.VodTab.Category
import kotlinx.coroutines.CoroutineScope

/**
 * Item content for the VOD poster grid (kind 0) and for the category tab list (kind 1).
 */
class VodGridItemContent : Function4<Any?, Any?, Any?, Any?, Unit> {
    /**
     * Holds a CoroutineScope for kind 0 and a MutableState for kind 1.
     */
    val scope: Any?
    val items: List<*>
    /**
     * Indexed by item position. Kind 1 reads it with a plain get, so it must hold at least as many
     * entries as items.
     */
    val focusRequesters: List<*>
    /**
     * Holds the onFocused callback for kind 0 and the VodHomeViewModel for kind 1.
     */
    val handler: Any?
    val focusHandler: Any?
    val leftRequester: Any?
    val secondRequester: FocusRequester
    /**
     * Holds the column count for kind 0 and the selected tab index for kind 1.
     */
    val selectedIndex: Int
    /**
     * Kind 0 attaches it to the item at index 0; kind 1 passes it to the D-pad handler.
     */
    val firstRequester: FocusRequester
    /**
     * Holds TvDimensions for kind 0 and a FocusRequester for kind 1.
     */
    val rightRequester: Any?
    val keyHandler: Any?
    val kind: Int

    /**
     * Sets kind 0, the poster grid. Here leftRequester holds the grid's LazyGridState and
     * rightRequester holds TvDimensions, whatever their names suggest.
     * selectedIndex likewise holds the column count.
     */
    constructor(
        items: List<VodItem>,
        firstRequester: FocusRequester,
        focusRequesters: List<FocusRequester>,
        onFocused: () -> Unit,
        onFocusedIndex: (Int) -> Unit,
        scope: CoroutineScope,
        gridState: LazyGridState,
        secondRequester: FocusRequester,
        columnCount: Int,
        dimens: TvDimensions,
        onItemClick: (VodItem) -> Unit
    ) {
        this.kind = 0
        this.items = items
        this.firstRequester = firstRequester
        this.focusRequesters = focusRequesters
        this.handler = onFocused
        this.focusHandler = onFocusedIndex
        this.scope = scope
        this.leftRequester = gridState
        this.secondRequester = secondRequester
        this.selectedIndex = columnCount
        this.rightRequester = dimens
        this.keyHandler = onItemClick
    }

    /**
     * Sets kind 1, the tab list. handler holds the view model, focusHandler the UI state,
     * keyHandler the tabs list and scope a MutableState that goes to the focus handler.
     */
    constructor(
        items: List<VodTab>,
        selectedIndex: Int,
        viewModel: VodHomeViewModel,
        focusRequesters: List<FocusRequester>,
        uiStateHolder: State<*>,
        tabs: List<*>,
        scope: MutableState<*>,
        firstRequester: FocusRequester,
        secondRequester: FocusRequester,
        leftRequester: FocusRequester,
        rightRequester: FocusRequester
    ) {
        this.kind = 1
        this.items = items
        this.selectedIndex = selectedIndex
        this.handler = viewModel
        this.focusRequesters = focusRequesters
        this.focusHandler = uiStateHolder
        this.keyHandler = tabs
        this.scope = scope
        this.firstRequester = firstRequester
        this.secondRequester = secondRequester
        this.leftRequester = leftRequester
        this.rightRequester = rightRequester
    }

    /**
     * p1 is the item scope, p2 the index, p3 the Composer and p4 the change flags. Any kind other
     * than 0 takes the tab-list branch.
     */
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        when (this.kind) {
            0 -> {
                val `$this$itemsIndexed` = p1 as LazyGridItemScope
                val index = (p2 as Number).toInt()
                val `$composer` = p3 as Composer
                val `$dirty` = (p4 as Number).toInt()
                val onItemClick = keyHandler as (VodItem) -> Unit
                val onFocusedIndex = focusHandler as (Int) -> Unit
                val onFocused = handler as () -> Unit
                var dirtyFlags: Int
                // Flags 2 and 4 report the item scope as unchanged or changed; 16 and 32 do the
                // same for the index. The composer is asked only when the caller left those bits
                // at zero.
                if ((`$dirty` and 6) == 0) {
                    dirtyFlags = (if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2) or `$dirty`
                } else {
                    dirtyFlags = `$dirty`
                }
                if ((`$dirty` and 48) == 0) {
                    dirtyFlags = dirtyFlags or (if (`$composer`.changed(index)) 32 else 16)
                }
                // The body is skipped only when the masked flags equal exactly 146. A changed
                // index sets 32 instead of 16, so the masked value loses 16 and the item is
                // redrawn.
                if (`$composer`.shouldExecute((dirtyFlags and 147) != 146, dirtyFlags and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(-1942245546, dirtyFlags, -1, "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:576)")
                    }
                    // Throws ClassCastException if the list holds anything other than VodItem, and
                    // IndexOutOfBounds for an index past its end.
                    val item = items[index] as VodItem
                    `$composer`.startReplaceGroup(408983235)
                    val firstRequester = this.firstRequester
                    // The first item always takes the shared requester, the others their own if present
                    val focusModifier = if (index == 0) {
                        Modifier.focusRequester(firstRequester)
                    } else {
                        (n3.q_2.H0(index, focusRequesters) as FocusRequester?)?.let { Modifier.focusRequester(it) } ?: Modifier
                    }
                    val itemModifier = Modifier.then(focusModifier)
                    // The index counts as changed when the caller flagged it (32), or when its
                    // state is uncertain and changed(index) reports a difference. With flags
                    // holding 16, the xor gives 32 and no comparison is made.
                    val indexDirty = (dirtyFlags and 112) xor 48
                    val focusChanged = `$composer`.changed(onFocused) or `$composer`.changed(onFocusedIndex) or
                        (indexDirty > 32 && `$composer`.changed(index) || (dirtyFlags and 48) == 32)
                    var rememberedValue = `$composer`.rememberedValue()
                    if (focusChanged || rememberedValue === Composer.Empty) {
                        rememberedValue = FocusChangeCallback(onFocused, onFocusedIndex, index, 0)
                        `$composer`.updateRememberedValue(rememberedValue)
                    }
                    val focusedModifier = itemModifier.onFocusChanged(rememberedValue as (FocusState) -> Unit)
                    val indexChanged = indexDirty > 32 && `$composer`.changed(index) || (dirtyFlags and 48) == 32
                    // The key handler captures the index, the scope, the grid state and the column
                    // count, so a change in any of them rebuilds it.
                    val keyChanged = `$composer`.changedInstance(scope as CoroutineScope) or indexChanged or
                        `$composer`.changed(leftRequester as LazyGridState) or `$composer`.changed(firstRequester) or
                        `$composer`.changed(secondRequester) or `$composer`.changed(selectedIndex)
                    var onKeyEvent = `$composer`.rememberedValue()
                    if (keyChanged || onKeyEvent === Composer.Empty) {
                        onKeyEvent = KeyNavigationHandler(index, scope as CoroutineScope, secondRequester, firstRequester, selectedIndex, leftRequester as LazyGridState)
                        `$composer`.updateRememberedValue(onKeyEvent)
                    }
                    val keyModifier = focusedModifier.onPreviewKeyEvent(onKeyEvent as (KeyEvent) -> Boolean)
                    val title = item.title
                    val cover = item.cover
                    // Width is five times iconLarge; an iconLarge of 40 gives a 200 dp poster.
                    val posterWidth = Dp((rightRequester as TvDimensions).iconLarge * 5.0f)
                    val clickChanged = `$composer`.changed(onItemClick) or `$composer`.changed(item)
                    var onClick = `$composer`.rememberedValue()
                    if (clickChanged || onClick === Composer.Empty) {
                        onClick = ItemClickHandler(onItemClick, item, 0)
                        `$composer`.updateRememberedValue(onClick)
                    }
                    VodPosterCard(title, cover, onClick as () -> Unit, keyModifier, null, null, posterWidth, `$composer`, 0, 48)
                    // Closes the replace group opened before the modifiers, and has to run before
                    // the trace ends.
                    `$composer`.endReplaceGroup()
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // Used for unchanged items, so their previous poster card is kept.
                    `$composer`.skipToGroupEnd()
                }
            }
            else -> {
                val keyHandlerList = keyHandler as List<*>
                val focusState = focusHandler as State<*>
                val `$this$itemsIndexed` = p1 as LazyItemScope
                val index = (p2 as Number).toInt()
                val `$composer` = p3 as Composer
                val `$dirty` = (p4 as Number).toInt()
                val viewModel = handler as VodHomeViewModel
                var dirtyFlags: Int
                if ((`$dirty` and 6) == 0) {
                    dirtyFlags = (if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2) or `$dirty`
                } else {
                    dirtyFlags = `$dirty`
                }
                if ((`$dirty` and 48) == 0) {
                    dirtyFlags = dirtyFlags or (if (`$composer`.changed(index)) 32 else 16)
                }
                if (`$composer`.shouldExecute((dirtyFlags and 147) != 146, dirtyFlags and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(2039820996, dirtyFlags, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
                    }
                    // This branch reads items as VodTab; a grid list passed with kind 1 would fail
                    // this cast.
                    val item = items[index] as VodTab
                    `$composer`.startReplaceGroup(-896528280)
                    // Only the row whose position equals the stored selectedIndex is drawn as
                    // selected.
                    val selected = index == selectedIndex
                    // The two singleton tabs take fixed labels and Category uses its own name.
                    // Any other VodTab throws NoWhenBranchMatchedException.
                    val label = when (item) {
                        Search -> "搜索"
                        History -> "记录"
                        is Category -> item.name
                        else -> throw NoWhenBranchMatchedException()
                    }
                    val clickChanged = `$composer`.changedInstance(viewModel) or `$composer`.changed(item)
                    var clickValue = `$composer`.rememberedValue()
                    if (clickChanged || clickValue === Composer.Empty) {
                        // Rebuilt when the view model instance or the tab changes.
                        clickValue = CategoryClickHandler(1, viewModel, item)
                        `$composer`.updateRememberedValue(clickValue)
                    }
                    val onClick = clickValue as () -> Unit
                    val focusModifier = Modifier.focusRequester(focusRequesters[index] as FocusRequester)
                    val focusChanged = `$composer`.changedInstance(viewModel) or `$composer`.changed(item)
                    var onFocusEvent = `$composer`.rememberedValue()
                    if (focusChanged || onFocusEvent === Composer.Empty) {
                        // Receives the scope field, which is a MutableState in this kind.
                        onFocusEvent = KeyAndFocusHandler(viewModel, item, scope as MutableState<*>, 1)
                        `$composer`.updateRememberedValue(onFocusEvent)
                    }
                    val focusedModifier = focusModifier.onFocusChanged(onFocusEvent as (FocusState) -> Unit)
                    // Besides the index, the D-pad handler depends on the tab, the view model, the
                    // UI state and the tabs list; any change rebuilds it.
                    val keyDeps = `$composer`.changed(item) or `$composer`.changedInstance(viewModel) or `$composer`.changed(focusState)
                    val keyChanged = (((dirtyFlags and 112) xor 48) > 32 && `$composer`.changed(index) || (dirtyFlags and 48) == 32) or
                        keyDeps or `$composer`.changedInstance(keyHandlerList)
                    var keyHandlerValue = `$composer`.rememberedValue()
                    if (keyChanged || keyHandlerValue === Composer.Empty) {
                        val leftRequester = this.leftRequester as FocusRequester
                        val rightRequester = this.rightRequester as FocusRequester
                        // Receives all four requesters together with the tab list and UI state, so
                        // it can move focus out of the list from this row.
                        val value = DpadFocusHandler(item, firstRequester, viewModel, secondRequester, leftRequester, rightRequester, index, keyHandlerList, focusState)
                        `$composer`.updateRememberedValue(value)
                        keyHandlerValue = value
                    }
                    // ListItemRow is given the label, the selected flag, the click action and the
                    // full modifier chain.
                    ListItemRow(label, selected, onClick, focusedModifier.onPreviewKeyEvent(keyHandlerValue as (KeyEvent) -> Boolean), `$composer`, 0)
                    `$composer`.endReplaceGroup()
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // Used for unchanged rows, so the earlier row and its handlers stay in place.
                    `$composer`.skipToGroupEnd()
                }
            }
        }
    }
}
