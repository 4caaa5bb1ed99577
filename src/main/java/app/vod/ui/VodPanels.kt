/*
 * Builds a TV home screen for video on demand: a row of tabs above a content area that shows a
 * search panel, a watch-history grid or a category grid, depending on the selected tab.
 * VodRootScreen collects the view model's UI state and owns the focus requesters for the tabs and
 * for each panel's first focusable element. It passes them down so that D-pad keys can move focus
 * between the tab row and a panel. Each panel reports the index it focuses through onSelect,
 * restores focus to a pending index from the state and then calls its scroll-end callback. The
 * category grid and the hot list in the search panel ask for more data once their last row is
 * visible. focusArea records whether focus sits in the tab row or in the content, and the search
 * and history panels use it to decide whether Back leaves the screen.
 */
package app.vod.ui

import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import androidx.compose.ui.platform.LocalContext
import app.compose.thunks.ThemeValues
import app.desktop.remote.HistoryEntry
import app.player.VodHomeViewModel
import app.player.VodTab
import com.cylalix.me.data.model.VodItem
import kotlinx.coroutines.launch

/**
 * Lays out a letter keyboard in a fixed-width column on the left and a grid of videos filling the
 * rest on the right. While the query is blank the grid shows the hot list, with its own selection,
 * restore and paging callbacks; otherwise it shows the search results. Focus moves from the
 * keyboard's right edge to the first result and from the grid's left edge back to the first key.
 * Back clears a non-empty query before it exits. Key heights and the number of grid columns are
 * computed from containerSize, which is converted from pixels to dp.
 */
@Composable
fun VodSearchPanel(
    modifier: Modifier,
    containerSize: IntSize,
    query: String,
    hotItems: List<VodItem>,
    paging: Boolean,
    hasMore: Boolean,
    results: List<VodItem>,
    loading: Boolean,
    tabRequester: FocusRequester?,
    firstKeyRequester: FocusRequester,
    firstResultRequester: FocusRequester,
    onContentFocus: () -> Unit,
    hotSelectedIndex: Int?,
    resultSelectedIndex: Int?,
    onHotScrollEnd: () -> Unit,
    onResultScrollEnd: () -> Unit,
    onHotSelect: (Int) -> Unit,
    onResultSelect: (Int) -> Unit,
    onLetter: (String) -> Unit,
    onDelete: () -> Unit,
    onClear: () -> Unit,
    onLoadMore: () -> Unit,
    onOpenDetail: (String) -> Unit,
    onExit: () -> Unit
) {
    // The scope belongs to this composition, so coroutines launched from the key and tap handlers
    // are cancelled when the panel leaves composition.
    val scope = rememberCoroutineScope()
    val dimens = ThemeValues.LocalTvDimensions.current
    val panelShape = RoundedCornerShape(dimens.cornerLarge)
    val dividerColor = Color(0x25FFFFFF)
    val panelColor = ContentBackground.copy(alpha = 0.72f)
    // The gradient's colors never change, so the brush is built once and kept across
    // recompositions.
    val background = remember {
        Brush.linearGradient(listOf(GradientStart, GradientMiddle, GradientEnd))
    }
    // Without a query the panel shows the hot list instead of the search results
    val isHot = query.trim().isBlank()
    // These five values are switched together, so the code below handles one list, one selected
    // index and one set of callbacks whichever mode is active. A query made only of spaces still
    // counts as hot, because it is trimmed first.
    val sectionTitle = if (isHot) "热搜视频" else "搜索结果"
    val shownItems = if (isHot) hotItems else results
    val shownSelectedIndex = if (isHot) hotSelectedIndex else resultSelectedIndex
    val onScrollEnd = if (isHot) onHotScrollEnd else onResultScrollEnd
    val onSelect = if (isHot) onHotSelect else onResultSelect
    // Gap between keys in a row; for example, a paddingSmall of 8dp gives 4.8dp.
    val keySpacing = dimens.paddingSmall * 0.6f
    val panelInset = dimens.paddingSmall
    val rowSpacing = dimens.paddingSmall
    // Fixed width of a result card. It is separate from minCardWidth, which is the width used to
    // choose the column count.
    val cardWidth = dimens.iconLarge * 5f

    // Seven rows holding 36 keys: six rows of five and a last row of six. keysWidth below assumes
    // five keys across, so the six keys of the last row each get a narrower weighted share of the
    // same width.
    val letterRows = remember {
        listOf(
            listOf("A", "B", "C", "D", "E"),
            listOf("F", "G", "H", "I", "J"),
            listOf("K", "L", "M", "N", "O"),
            listOf("P", "Q", "R", "S", "T"),
            listOf("U", "V", "W", "X", "Y"),
            listOf("Z", "0", "1", "2", "3"),
            listOf("4", "5", "6", "7", "8", "9")
        )
    }
    val deleteRequester = remember { FocusRequester() }
    val clearRequester = remember { FocusRequester() }
    // Counts the keys, which is 36 for these rows. This sizes the requester list, so it must stay
    // at least as large as the highest index produced by rowIdx * 5 + colIdx.
    val keyCount = remember(letterRows) { letterRows.sumOf { it.size } }
    val keyboardRequesters = remember(keyCount) { List(keyCount) { FocusRequester() } }
    val density = LocalDensity.current

    // A preview handler on the outer box sees Back before any focused child does, so children
    // never receive Back. A non-empty query is cleared and focus moves to the clear button; an
    // empty query calls onExit. The untrimmed check means a query of only spaces is cleared here,
    // even though the grid already shows the hot list for it.
    Box(
        modifier = modifier
            .background(background)
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown || event.key != Key.Back) return@onPreviewKeyEvent false
                if (query.isNotEmpty()) {
                    onClear()
                    scope.launch { clearRequester.requestFocus() }
                } else {
                    onExit()
                }
                true
            }
            .padding(dimens.paddingMedium)
    ) {
        // The container's pixel width in dp, minus the outer padding on both sides, never below
        // zero. Before the content area is measured, containerSize is zero, so both values start
        // at 0dp.
        val availableWidth = (with(density) { containerSize.width.toDp() } - dimens.paddingMedium * 2).coerceAtLeast(0.dp)
        val availableHeight = (with(density) { containerSize.height.toDp() } - dimens.paddingMedium * 2).coerceAtLeast(0.dp)
        val rowCount = letterRows.size
        // The divider is never thinner than 1dp; for example, a paddingSmall of 8dp gives 2dp.
        val dividerThickness = maxOf(1.dp, dimens.paddingSmall * 0.25f)
        // Height taken by the input line, the divider and the action buttons above the keys
        val inputRowHeight = dimens.paddingSmall + dimens.listItemHeight + dividerThickness
        val actionRowTop = dimens.paddingMedium + inputRowHeight
        val keysTop = dimens.listItemHeight + actionRowTop
        // Splits the height left below the top rows among the seven key rows, after removing the
        // six gaps between them. Example with height 500dp, paddingMedium 16, paddingSmall 8,
        // listItemHeight 48, divider 2 and iconLarge 48: inputRowHeight is 58, actionRowTop is 74
        // and keysTop is 122. That leaves 500 − 138 − 48 = 314, and 314 / 7 ≈ 44.9dp, which is
        // above the floor of 33.6dp.
        val fittedKeyHeight = ((availableHeight - (dimens.paddingMedium + keysTop) - (rowCount - 1) * rowSpacing) / rowCount)
            .coerceAtLeast(dimens.iconLarge * 0.7f)
        // The key height is capped at iconLarge, so keys stop growing on tall screens. In the
        // example above, min(48, 44.9) gives 44.9dp.
        val keyHeight = minOf(dimens.iconLarge, fittedKeyHeight)
        // Each key is as wide as it is tall, so five keys plus four gaps set the width: 5 × 44.9 +
        // 4 × 4.8 ≈ 243.7dp.
        val keysWidth = 4 * keySpacing + 5 * keyHeight
        // Adds the column's inner inset and a paddingMedium on both sides. In the example this
        // gives 16 + 243.7 + 32 ≈ 291.7dp, and the result grid subtracts the same width again.
        val keyboardWidth = panelInset * 2 + keysWidth + dimens.paddingMedium * 2

        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(dimens.paddingMedium)
        ) {
            // Keyboard
            Column(
                modifier = Modifier
                    .width(keyboardWidth)
                    .clip(panelShape)
                    .background(panelColor)
                    .padding(panelInset)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Uses the same trimmed test as isHot, so the hint text appears exactly when
                    // the grid shows the hot list.
                    val queryBlank = query.trim().isBlank()
                    Text(
                        text = if (queryBlank) "请输入拼音首字母搜索" else query,
                        modifier = Modifier.weight(1f),
                        color = if (queryBlank) TextSecondary else Color.White,
                        fontSize = dimens.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text("⌕", color = TextSecondary, fontSize = dimens.bodyLarge)
                }

                Spacer(modifier = Modifier.height(dimens.paddingSmall / 2))
                Box(modifier = Modifier.fillMaxWidth().height(dividerThickness).background(dividerColor))
                Spacer(modifier = Modifier.height(dimens.paddingMedium))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(dimens.paddingMedium)
                ) {
                    // onClick is left empty. A tap goes through pointerInput and Center or Enter
                    // go through the preview key handler, and both paths clear the query and then
                    // put focus back on this button. The preview handler consumes those keys
                    // before the Surface sees them.
                    Surface(
                        onClick = {},
                        modifier = Modifier
                            .weight(1f)
                            .height(dimens.listItemHeight)
                            .focusRequester(clearRequester)
                            .pointerInput(Unit) {
                                detectTapGestures {
                                    onClear()
                                    scope.launch { clearRequester.requestFocus() }
                                }
                            }
                            .onFocusChanged { if (it.isFocused) onContentFocus() }
                            .onPreviewKeyEvent { event ->
                                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                // Up goes to the tab row, Down to the first key and Right to the
                                // delete button. Other keys, Left included, fall through to the
                                // default focus search.
                                when (event.key) {
                                    Key.DirectionCenter, Key.Enter -> {
                                        onClear()
                                        scope.launch { clearRequester.requestFocus() }
                                        true
                                    }
                                    // If there is no tab requester the key is still consumed, so
                                    // focus stays on this button.
                                    Key.DirectionUp -> { tabRequester?.requestFocus(); true }
                                    Key.DirectionDown -> { firstKeyRequester.requestFocus(); true }
                                    Key.DirectionRight -> { deleteRequester.requestFocus(); true }
                                    else -> false
                                }
                            },
                        colors = ClickableSurfaceDefaults.colors(containerColor = PanelBackground),
                        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
                    ) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("清空", fontSize = dimens.bodySmall)
                        }
                    }
                    // The delete button works like the clear button, except that a tap first
                    // focuses this button and then removes one character.
                    Surface(
                        onClick = {},
                        modifier = Modifier
                            .weight(1f)
                            .height(dimens.listItemHeight)
                            .focusRequester(deleteRequester)
                            .pointerInput(Unit) {
                                detectTapGestures {
                                    deleteRequester.requestFocus()
                                    onDelete()
                                }
                            }
                            .onFocusChanged { if (it.isFocused) onContentFocus() }
                            .onPreviewKeyEvent { event ->
                                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                when (event.key) {
                                    // Enter deletes without moving focus, because focus is already
                                    // on this button.
                                    Key.DirectionCenter, Key.Enter -> { onDelete(); true }
                                    Key.DirectionUp -> { tabRequester?.requestFocus(); true }
                                    Key.DirectionDown -> { firstKeyRequester.requestFocus(); true }
                                    Key.DirectionLeft -> { clearRequester.requestFocus(); true }
                                    // When no items are shown, firstResultRequester is attached to
                                    // nothing. runCatching keeps that request from throwing, and
                                    // the key is consumed either way.
                                    Key.DirectionRight -> { runCatching { firstResultRequester.requestFocus() }; true }
                                    else -> false
                                }
                            },
                        colors = ClickableSurfaceDefaults.colors(containerColor = PanelBackground),
                        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
                    ) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("删除", fontSize = dimens.bodySmall)
                        }
                    }
                }

                Spacer(modifier = Modifier.height(dimens.paddingMedium))

                // Keyboard rows
                letterRows.forEachIndexed { rowIdx, letters ->
                    Row(
                        modifier = Modifier.fillMaxWidth().height(keyHeight),
                        horizontalArrangement = Arrangement.spacedBy(keySpacing)
                    ) {
                        // Every key takes focus and appends its letter when tapped; the D-pad
                        // center key reaches the Surface's onClick, because the preview handler
                        // below does not consume it.
                        letters.forEachIndexed { colIdx, letter ->
                            val isFirstKey = rowIdx == 0 && colIdx == 0
                            // The index formula assumes five keys per row. Only the last row may
                            // be longer: its sixth key, 9, lands on 6 * 5 + 5 = 35, the last of
                            // the 36 requesters. Adding a key to any earlier row would make two
                            // keys share a requester. Slot 0 is never attached, because the first
                            // key uses firstKeyRequester instead.
                            val keyRequester = if (isFirstKey) firstKeyRequester else keyboardRequesters[rowIdx * 5 + colIdx]
                            Surface(
                                onClick = { onLetter(letter) },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(keyHeight)
                                    .pointerInput(letter) {
                                        // The gesture detector is keyed on the letter, so it
                                        // restarts if the key at this position gets a different
                                        // letter.
                                        detectTapGestures {
                                            keyRequester.requestFocus()
                                            onLetter(letter)
                                        }
                                    }
                                    .then(
                                        if (isFirstKey) Modifier.focusRequester(firstKeyRequester)
                                        else Modifier.focusRequester(keyRequester)
                                    )
                                    .onFocusChanged { if (it.isFocused) onContentFocus() }
                                    .onPreviewKeyEvent { event ->
                                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                        // Up from any column of the top row goes to the clear
                                        // button. Up from lower rows, Left from any key and Down
                                        // from the last row use the default focus search.
                                        when {
                                            event.key == Key.DirectionUp && rowIdx == 0 -> {
                                                clearRequester.requestFocus()
                                                true
                                            }
                                            event.key == Key.DirectionRight && colIdx == letters.lastIndex -> {
                                                // Right from the last key of a row jumps to the
                                                // first result. runCatching covers the case where no
                                                // result carries firstResultRequester.
                                                runCatching { firstResultRequester.requestFocus() }
                                                true
                                            }
                                            else -> false
                                        }
                                    },
                                colors = ClickableSurfaceDefaults.colors(containerColor = PanelBackground),
                                scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
                            ) {
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    Text(letter, fontSize = dimens.bodyMedium)
                                }
                            }
                        }
                    }
                    // Spacers go only between rows, so seven rows get six gaps. This matches the
                    // (rowCount − 1) × rowSpacing term in fittedKeyHeight.
                    if (rowIdx != letterRows.lastIndex) {
                        Spacer(modifier = Modifier.height(rowSpacing))
                    }
                }
            }

            // Results
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(panelShape)
                    .background(panelColor)
                    .padding(dimens.paddingMedium)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    PlaceholderPanel.sectionTitle(sectionTitle, null)
                    Spacer(modifier = Modifier.weight(1f))
                    // While loading, the status text takes priority over the item count. An empty
                    // list that is not loading shows no status text.
                    if (loading) {
                        Text("加载中...", color = TextSecondary, fontSize = dimens.bodySmall)
                    } else if (shownItems.isNotEmpty()) {
                        Text("${shownItems.size} 项", color = TextSecondary, fontSize = dimens.bodySmall)
                    }
                }

                Spacer(modifier = Modifier.height(dimens.paddingMedium))

                // Both placeholder texts depend on isHot, so the empty and loading messages differ
                // between the hot list and the search results.
                if (shownItems.isEmpty()) {
                    if (loading) PlaceholderPanel.loading(text = if (isHot) "加载中..." else "搜索中...", modifier = Modifier.fillMaxSize())
                    else PlaceholderPanel.empty(text = if (isHot) "暂无热搜" else "暂无结果", modifier = Modifier.fillMaxSize())
                } else {
                    // The grid state is remembered inside this branch, so it is forgotten whenever
                    // the list becomes empty. When items come back, the grid starts again at the
                    // top.
                    val gridState = rememberLazyGridState()
                    val spacing = dimens.paddingSmall
                    val minCardWidth = dimens.iconLarge * 3f
                    // The width left for the grid: the keyboard width, the row gap between the two
                    // columns and the results column's padding on both sides are subtracted.
                    // Example: 1200 − 291.7 − 16 − 32 ≈ 860.3dp.
                    val gridWidth = remember(availableWidth, keyboardWidth) {
                        (availableWidth - keyboardWidth - dimens.paddingMedium - dimens.paddingMedium * 2).coerceAtLeast(0.dp)
                    }
                    // Counts how many cards of at least minCardWidth fit with their gaps, from 1
                    // to 10. Example with minCardWidth 144 and spacing 8: (860.3 + 8) / 152 ≈ 5.7,
                    // which gives 5 columns.
                    val columns = remember(gridWidth, spacing, minCardWidth) {
                        ((gridWidth + spacing) / (minCardWidth + spacing)).toInt().coerceIn(1, 10)
                    }
                    // One requester per shown item, rebuilt whenever the count changes, for
                    // example after a page of hot items arrives. Slot 0 is never attached, because
                    // item 0 uses firstResultRequester.
                    val itemRequesters = remember(shownItems.size) { List(shownItems.size) { FocusRequester() } }

                    // Restores the focus on the item that was selected before
                    LaunchedEffect(shownSelectedIndex, shownItems.size, isHot) {
                        // A null index means there is nothing to restore, and the scroll-end
                        // callback is not called. An index out of range skips the focus step but
                        // still reaches onScrollEnd below.
                        val index = shownSelectedIndex ?: return@LaunchedEffect
                        if (index in shownItems.indices) {
                            gridState.scrollToItem(index)
                            // Item 0 carries firstResultRequester rather than itemRequesters[0], so
                            // restoring index 0 has to go through firstResultRequester. The root screen
                            // also uses that requester as its handle on the first result.
                            if (index == 0) firstResultRequester.requestFocus() else itemRequesters[index].requestFocus()
                        }
                        // Reports that the pending index has been handled. The root screen
                        // forwards this to consumeHotRestore or consumeSearchRestore, depending on
                        // the mode.
                        onScrollEnd()
                    }

                    // Reads the grid's layout info inside derivedStateOf, so readers recompose
                    // only when the boolean flips, not on every scroll frame. The keys rebuild it
                    // when the captured column count, mode or size changes.
                    val nearEnd by remember(columns, isHot, shownItems.size) {
                        derivedStateOf {
                            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                            // The last row counts as near the end. With 40 results in 5 columns,
                            // this turns true once index 35 or later is visible. Only the hot
                            // list pages; search results come in one answer.
                            isHot && shownItems.isNotEmpty() && lastVisible >= shownItems.size - columns
                        }
                    }
                    // Records the list size at which more items were last requested. Its key
                    // resets it to −1 when the mode switches between hot and search.
                    var lastRequestedSize by remember(isHot) { mutableIntStateOf(-1) }

                    LaunchedEffect(nearEnd, isHot, loading, paging, hasMore, shownItems.size) {
                        // Fires at most once per list size. Example: at 40 items a request records
                        // 40 and further scrolling does nothing. When 60 items arrive and the last
                        // row is visible again, the next request is made and records 60.
                        if (isHot && nearEnd && !loading && !paging && hasMore && lastRequestedSize != shownItems.size) {
                            lastRequestedSize = shownItems.size
                            onLoadMore()
                        }
                    }

                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(bottom = dimens.paddingLarge),
                        verticalArrangement = Arrangement.spacedBy(dimens.paddingSmall),
                        horizontalArrangement = Arrangement.spacedBy(dimens.paddingSmall)
                    ) {
                        items(shownItems.size) { index ->
                            val item = shownItems[index]
                            // Item 0 is bound to firstResultRequester, which is where Right from
                            // the delete button or from a key's last column lands.
                            Surface(
                                onClick = { onOpenDetail(item.id) },
                                modifier = Modifier
                                    .width(cardWidth)
                                    .focusRequester(if (index == 0) firstResultRequester else itemRequesters[index])
                                    .onFocusChanged {
                                        // Focusing a card marks the content as focused and reports
                                        // its index through the hot or the search selection
                                        // callback, whichever is active.
                                        if (it.isFocused) {
                                            onContentFocus()
                                            onSelect(index)
                                        }
                                    }
                                    .onPreviewKeyEvent { event ->
                                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                        when {
                                            // Left from a first-column card always goes to the
                                            // first key, whatever the row. Example: with 5
                                            // columns, cards 0, 5 and 10 all jump to the keyboard.
                                            event.key == Key.DirectionLeft && index % columns == 0 -> {
                                                firstKeyRequester.requestFocus()
                                                true
                                            }
                                            // Up from the first row scrolls the grid back to the
                                            // top and moves to the tab row. Without a tab
                                            // requester only the scroll happens, and the key is
                                            // still consumed.
                                            event.key == Key.DirectionUp && index < columns -> {
                                                scope.launch { gridState.scrollToItem(0) }
                                                tabRequester?.requestFocus()
                                                true
                                            }
                                            else -> false
                                        }
                                    }
                            ) {
                                Text(item.title, fontSize = dimens.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one category as a grid of video cards. It keeps track of the last focused card so that
 * Back first returns to card 0 and then to the tab row. The grid scrolls to the top when the
 * category changes and restores a pending focus index. Like the hot list, it asks for one more
 * page per list size once the last row becomes visible. The column count comes from containerSize
 * and is never below 2.
 */
@Composable
fun VodGridPanel(
    modifier: Modifier,
    containerSize: IntSize,
    title: String,
    items: List<VodItem>,
    loading: Boolean,
    paging: Boolean,
    hasMore: Boolean,
    firstItemRequester: FocusRequester,
    tabRequester: FocusRequester?,
    onContentFocus: () -> Unit,
    selectedIndex: Int?,
    onScrollEnd: () -> Unit,
    onSelect: (Int) -> Unit,
    onOpenDetail: (String) -> Unit,
    onLoadMore: () -> Unit
) {
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    val dimens = ThemeValues.LocalTvDimensions.current
    val density = LocalDensity.current
    // The index of the card that last took focus. Keyed on the title, so each category starts at
    // 0; the Back handler reads it.
    var focusedIdx by remember(title) { mutableIntStateOf(0) }
    // One requester per item, rebuilt whenever the item count changes. Slot 0 stays unused,
    // because card 0 uses firstItemRequester.
    val itemRequesters = remember(items.size) { List(items.size) { FocusRequester() } }

    // A new category starts at the top of the grid
    LaunchedEffect(title) {
        // The scroll runs in the panel's scope, not in the effect's own coroutine, so a later
        // change of title does not cancel it.
        scope.launch { gridState.scrollToItem(0) }
    }
    // Restores the focus on the item that was selected before
    LaunchedEffect(selectedIndex, items.size) {
        // A null index returns early without calling onScrollEnd. An out-of-range index is
        // dropped, but onScrollEnd still runs.
        val index = selectedIndex ?: return@LaunchedEffect
        if (index in items.indices) {
            gridState.scrollToItem(index)
            // Item 0 is bound to firstItemRequester, so index 0 must be focused through it.
            if (index == 0) firstItemRequester.requestFocus() else itemRequesters[index].requestFocus()
        }
        onScrollEnd()
    }

    // Back is consumed only while there are items; with an empty grid it passes on to outer
    // handlers. If a card other than the first has focus, Back scrolls to the top and focuses card
    // 0; otherwise it moves to the tab row. Example: focus on card 12, the first Back goes to card
    // 0 and the second to the tabs.
    Box(
        modifier = modifier
            .background(PanelBackground)
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown || event.key != Key.Back || items.isEmpty()) {
                    return@onPreviewKeyEvent false
                }
                if (focusedIdx > 0) {
                    // focusedIdx is reset at once, before the launched focus request runs, so a
                    // second Back already takes the tab-row branch.
                    focusedIdx = 0
                    scope.launch {
                        gridState.scrollToItem(0)
                        firstItemRequester.requestFocus()
                    }
                } else {
                    tabRequester?.requestFocus()
                }
                true
            }
    ) {
        val gap = dimens.paddingSmall
        val containerWidth = with(density) { containerSize.width.toDp() }
        // The grid is padded by gap on each side, so twice the gap is removed from the container
        // width.
        val available = (containerWidth - 2 * gap).coerceAtLeast(0.dp)
        val cardWidth = dimens.iconLarge * 3.2f
        // Example with 1200dp of width, gap 8 and iconLarge 48: the card width is 153.6, and (1184
        // + 8) / 161.6 ≈ 7.4 gives 7 columns. With an unmeasured container the count comes out as
        // 0 and is raised to 2.
        val columns = ((available + gap) / (cardWidth + gap)).toInt().coerceIn(2, 10)

        val nearEnd by remember(columns, items.size) {
            derivedStateOf {
                val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                // Near the end once any card of the last row is visible. Example: with 30 items in
                // 7 columns, this becomes true when index 23 or later is visible.
                items.isNotEmpty() && lastVisible >= items.size - columns
            }
        }
        // Keyed on the title, so switching categories allows a new request even if the new list
        // has the same size.
        var lastRequestedSize by remember(title) { mutableIntStateOf(-1) }

        LaunchedEffect(nearEnd, loading, paging, hasMore, items.size) {
            // One load per list size, reset per category through the title key. Loading,
            // paging or no more data block the request, even near the end.
            if (nearEnd && !loading && !paging && hasMore && lastRequestedSize != items.size) {
                lastRequestedSize = items.size
                onLoadMore()
            }
        }

        when {
            // The loading placeholder appears only while the list is empty. Once cards exist,
            // further page loads show no indicator in this panel.
            items.isEmpty() && loading -> PlaceholderPanel.loading(text = "加载中...", modifier = Modifier.fillMaxSize())
            items.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("暂无内容", color = TextHint) }
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier.fillMaxSize().padding(gap),
                state = gridState,
                contentPadding = PaddingValues(bottom = dimens.paddingLarge),
                verticalArrangement = Arrangement.spacedBy(gap),
                horizontalArrangement = Arrangement.spacedBy(gap)
            ) {
                items(items.size) { index ->
                    val item = items[index]
                    Surface(
                        onClick = { onOpenDetail(item.id) },
                        modifier = Modifier
                            .focusRequester(if (index == 0) firstItemRequester else itemRequesters[index])
                            .onFocusChanged {
                                if (it.isFocused) {
                                    focusedIdx = index
                                    onContentFocus()
                                    onSelect(index)
                                }
                            }
                            .onPreviewKeyEvent { event ->
                                if (event.type != KeyEventType.KeyDown || event.key != Key.DirectionUp || index >= columns) {
                                    return@onPreviewKeyEvent false
                                }
                                // Up from any first-row card scrolls to the top and moves to the
                                // tab row. All other keys use the default focus movement inside
                                // the grid.
                                scope.launch { gridState.scrollToItem(0) }
                                tabRequester?.requestFocus()
                                true
                            }
                    ) {
                        Text(item.title, fontSize = dimens.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/**
 * Shows the watch history as a grid with a floating footer that holds the entry count and a button
 * that clears all entries. A pending focus index is restored to an entry; if it is out of range,
 * focus goes to the clear button, or to the tab row when the history is empty. A long press on an
 * entry opens a delete confirmation. Back always goes to onExit, which the root uses to decide
 * between returning to the tabs and leaving the screen.
 */
@Composable
fun VodHistoryPanel(
    rootLayout: FrameLayout,
    modifier: Modifier,
    containerSize: IntSize,
    items: List<HistoryEntry>,
    loading: Boolean,
    selectedIndex: Int?,
    tabRequester: FocusRequester?,
    clearRequester: FocusRequester,
    firstEntryRequester: FocusRequester,
    onContentFocus: () -> Unit,
    onScrollEnd: () -> Unit,
    onSelect: (Int) -> Unit,
    onOpenDetail: (String) -> Unit,
    onDelete: (Int) -> Unit,
    onClear: () -> Unit,
    onExit: () -> Unit
) {
    val dimens = ThemeValues.LocalTvDimensions.current
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()
    // One requester per entry, rebuilt when the count changes. Entry 0 uses firstEntryRequester
    // instead of slot 0.
    val itemRequesters = remember(items.size) { List(items.size) { FocusRequester() } }
    // The last focused entry. The clear button's Left key uses it to return to where the user was.
    var focusedIdx by remember { mutableIntStateOf(0) }

    // Restores the focus on the entry that was selected before
    LaunchedEffect(selectedIndex, items.size) {
        val index = selectedIndex ?: return@LaunchedEffect
        // For an out-of-range index, a non-empty history sends focus to the clear button. Example:
        // a pending index 4 with four entries left lands on the clear button, and an empty history
        // lands on the tab row.
        if (index in items.indices) {
            gridState.scrollToItem(index)
            // Item 0 carries firstEntryRequester, so index 0 is focused through it.
            if (index == 0) firstEntryRequester.requestFocus() else itemRequesters[index].requestFocus()
        } else if (items.isEmpty()) {
            tabRequester?.requestFocus()
        } else {
            clearRequester.requestFocus()
        }
        // Called for every non-null index, whether it was restored or redirected, so the pending
        // index is reported as handled once.
        onScrollEnd()
    }

    // Unlike the category grid, Back is consumed here even when the history is empty.
    Box(
        modifier = modifier
            .background(PanelBackground)
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                    onExit()
                    true
                } else {
                    false
                }
            }
    ) {
        val gap = dimens.paddingSmall
        val padding = dimens.paddingMedium
        val containerWidth = with(density) { containerSize.width.toDp() }
        // The grid's padding is paddingMedium on each side, so that is what is removed before the
        // column count is computed. The count stays between 2 and 10.
        val available = (containerWidth - 2 * padding).coerceAtLeast(0.dp)
        val cardWidth = dimens.iconLarge * 3.2f
        val columns = ((available + gap) / (cardWidth + gap)).toInt().coerceIn(2, 10)

        when {
            items.isEmpty() && loading -> PlaceholderPanel.loading(text = "加载中...", modifier = Modifier.fillMaxSize())
            items.isEmpty() -> PlaceholderPanel.empty(text = "暂无观看记录", modifier = Modifier.fillMaxSize())
            else -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier.fillMaxSize().padding(padding),
                    state = gridState,
                    contentPadding = PaddingValues(bottom = dimens.paddingLarge),
                    verticalArrangement = Arrangement.spacedBy(gap),
                    horizontalArrangement = Arrangement.spacedBy(gap)
                ) {
                    items(items.size) { index ->
                        val entry = items[index]
                        // The same requester is used for focus binding, focus restore and the
                        // delete confirmation, so every path treats entry 0 the same way.
                        val entryRequester = if (index == 0) firstEntryRequester else itemRequesters[index]
                        // A plain click opens the entry's video by its vodId. The long press
                        // builds the confirmation action with this entry's index and requester,
                        // together with the clear requester.
                        Surface(
                            onClick = { onOpenDetail(entry.vodId) },
                            // Deleting asks first; either answer returns focus to this entry.
                            onLongClick = { DeleteConfirmAction(rootLayout, context, onDelete, index, entryRequester, scope, gridState, entryRequester, clearRequester).invoke() },
                            modifier = Modifier
                                .focusRequester(entryRequester)
                                .onFocusChanged {
                                    if (it.isFocused) {
                                        focusedIdx = index
                                        onContentFocus()
                                        onSelect(index)
                                    }
                                }
                                .onPreviewKeyEvent { event ->
                                    if (event.type != KeyEventType.KeyDown || event.key != Key.DirectionUp || index >= columns) {
                                        return@onPreviewKeyEvent false
                                    }
                                    // Up from the first row scrolls to the top and moves to the
                                    // tab row, just as in the category grid.
                                    scope.launch { gridState.scrollToItem(0) }
                                    tabRequester?.requestFocus()
                                    true
                                }
                        ) {
                            Text(entry.title, fontSize = dimens.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }

                // Item count footer
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(padding)
                        .clip(RoundedCornerShape(dimens.cornerMedium))
                        .background(Color(0xDD000000))
                        .padding(horizontal = padding, vertical = gap),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(padding)
                ) {
                    // The footer floats over the bottom-end corner of the grid. While loading it
                    // shows only the status text, so the clear button, and the clear requester
                    // attached to it, exist only when the history is loaded and not empty.
                    if (loading) {
                        Text("加载中...", color = TextSecondary, fontSize = dimens.bodySmall)
                    } else if (items.isNotEmpty()) {
                        Text("共 ${items.size} 条", color = TextSecondary, fontSize = dimens.bodySmall)
                        // Posting to the root view's message queue runs the clear and the move of
                        // focus to the tab row on the UI thread after the current input event has
                        // been handled.
                        val requestClear: () -> Unit = {
                            rootLayout.post {
                                onClear()
                                tabRequester?.requestFocus()
                            }
                        }
                        // As with the search panel's buttons, onClick is empty. Taps and Center or
                        // Enter are handled by pointerInput and the preview key handler.
                        Surface(
                            onClick = {},
                            modifier = Modifier
                                .focusRequester(clearRequester)
                                .pointerInput(Unit) {
                                    detectTapGestures {
                                        clearRequester.requestFocus()
                                        requestClear()
                                    }
                                }
                                .onFocusChanged { if (it.isFocused) onContentFocus() }
                                .onPreviewKeyEvent { event ->
                                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                                    when (event.key) {
                                        Key.DirectionCenter, Key.Enter -> { requestClear(); true }
                                        // Up goes to the tab row. Right and Down are not handled,
                                        // so they fall through to the default focus search.
                                        Key.DirectionUp -> { tabRequester?.requestFocus(); true }
                                        Key.DirectionLeft -> {
                                            // Clamped because focusedIdx can point past the end
                                            // after entries are deleted. Example: focusedIdx 7
                                            // with five entries left gives 4.
                                            val index = focusedIdx.coerceIn(0, items.lastIndex)
                                            scope.launch {
                                                gridState.scrollToItem(index)
                                                // Index 0 must go through firstEntryRequester,
                                                // because slot 0 of itemRequesters is never attached
                                                // to an entry.
                                                if (index == 0) firstEntryRequester.requestFocus() else itemRequesters[index].requestFocus()
                                            }
                                            true
                                        }
                                        else -> false
                                    }
                                },
                            colors = ClickableSurfaceDefaults.colors(containerColor = Color(0xE02D2D2D)),
                            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
                        ) {
                            Text("清空记录", fontSize = dimens.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collects the view model's state, draws the tab row and the content area, and connects each
 * panel's callbacks to view model methods. The focus requesters for the tabs and for each panel's
 * entry point are created here, so that Down on the selected tab can step into the active panel.
 * focusArea switches to CONTENT when a panel element takes focus and back to TOP_NAV when a tab
 * does; the search and history panels read it on Back.
 */
@Composable
fun VodRootScreen(
    rootLayout: FrameLayout,
    viewModel: VodHomeViewModel,
    onOpenDetail: (String) -> Unit,
    onExitRequest: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    val dimens = ThemeValues.LocalTvDimensions.current
    // The content area's pixel size, zero until the first measure. The panels compute their column
    // counts and key sizes from it.
    var contentSize by remember { mutableStateOf(IntSize.Zero) }

    val categories = state.navItems
    // The position of the selected tab, or 0 if the selected item is not in the list.
    val categoryIndex = categories.indexOfFirst { it == state.selectedNav }.takeIf { it >= 0 } ?: 0
    // One requester per tab, rebuilt when the number of tabs changes.
    val categoryFocusers = remember(categories.size) { List(categories.size) { FocusRequester() } }
    // These requesters are created once and handed to the panels, where they bind each panel's
    // first element. Down on the selected tab focuses them directly.
    val gridFocuser = remember { FocusRequester() }
    val searchFocuser = remember { FocusRequester() }
    val searchResultFocuser = remember { FocusRequester() }
    val historyClearFocuser = remember { FocusRequester() }
    val historyItemFocuser = remember { FocusRequester() }
    // Starts as TOP_NAV, matching the initial focus request on the selected tab.
    var focusArea by remember { mutableStateOf(VodFocusArea.TOP_NAV) }
    val onContentFocus = { focusArea = VodFocusArea.CONTENT }

    // Runs whenever the number of tabs changes, for example when the navigation items first
    // arrive, and focuses the selected tab. getOrNull tolerates an index that has no requester.
    LaunchedEffect(categories.size) {
        if (categories.isNotEmpty()) {
            categoryFocusers.getOrNull(categoryIndex)?.requestFocus()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = dimens.paddingLarge, vertical = dimens.paddingMedium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tab row
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = dimens.paddingSmall / 2),
            horizontalArrangement = Arrangement.spacedBy(dimens.paddingSmall)
        ) {
            items(categories.size) { index ->
                val tab = categories[index]
                // Clicking a tab selects its category. Only the currently selected tab handles
                // Down; any other tab leaves Down to the default focus search.
                Surface(
                    onClick = { viewModel.selectCategory(tab) },
                    modifier = Modifier
                        .focusRequester(categoryFocusers[index])
                        .onFocusChanged { if (it.isFocused) focusArea = VodFocusArea.TOP_NAV }
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown || event.key != Key.DirectionDown || index != categoryIndex) {
                                return@onPreviewKeyEvent false
                            }
                            // Sets the area before moving focus. Search goes to the first key, and
                            // a category goes to its first card. History goes to the clear
                            // requester when it has no entries and to the first entry otherwise.
                            focusArea = VodFocusArea.CONTENT
                            when (state.selectedNav) {
                                VodTab.Search -> searchFocuser.requestFocus()
                                VodTab.History ->
                                    if (state.historyItems.isEmpty()) historyClearFocuser.requestFocus()
                                    else historyItemFocuser.requestFocus()
                                is VodTab.Category -> gridFocuser.requestFocus()
                            }
                            true
                        }
                ) {
                    Text(tab.title)
                }
            }
        }

        Spacer(modifier = Modifier.height(dimens.paddingMedium))

        // Content area
        Box(
            modifier = Modifier.fillMaxSize().background(ContentBackground).onSizeChanged { contentSize = it },
            contentAlignment = Alignment.TopStart
        ) {
            // The Category branch passes the category's id as the grid's title. That resets the
            // grid's per-title state, including focusedIdx, lastRequestedSize and the scroll to
            // the top. The grid receives no exit callback, because it handles Back itself.
            when (val current = state.selectedNav) {
                // Every hasMore flag is the negation of an "ended" flag in the state, and every
                // tabRequester is the selected tab's requester, which is null when there are no
                // tabs. The search panel calls onExit only when the query is empty, because Back
                // with a non-empty query first clears it.
                VodTab.Search -> VodSearchPanel(
                    modifier = Modifier.fillMaxSize(),
                    containerSize = contentSize,
                    query = state.searchQuery,
                    hotItems = state.searchRecommend,
                    paging = state.isSearchRecommendPaging,
                    hasMore = !state.searchRecommendEnded,
                    results = state.searchResults,
                    loading = state.isSearchLoading,
                    tabRequester = categoryFocusers.getOrNull(categoryIndex),
                    firstKeyRequester = searchFocuser,
                    firstResultRequester = searchResultFocuser,
                    onContentFocus = onContentFocus,
                    hotSelectedIndex = state.searchRecommendPendingFocusIndex,
                    resultSelectedIndex = state.searchResultsPendingFocusIndex,
                    onHotScrollEnd = { viewModel.consumeHotRestore() },
                    onResultScrollEnd = { viewModel.consumeSearchRestore() },
                    onHotSelect = { viewModel.onHotItemFocused(it) },
                    onResultSelect = { viewModel.onSearchItemFocused(it) },
                    onLetter = { viewModel.appendSearchLetter(it) },
                    onDelete = { viewModel.deleteSearchLetter() },
                    onClear = { viewModel.clearSearch() },
                    onLoadMore = { viewModel.loadMoreSearch() },
                    onOpenDetail = onOpenDetail,
                    onExit = {
                        // Back from the content returns to the tab row first
                        if (focusArea == VodFocusArea.TOP_NAV) {
                            // Back leaves the screen only when focus is already in the tab row.
                            // From the content, Back first moves focus to the selected tab.
                            onExitRequest()
                        } else {
                            focusArea = VodFocusArea.TOP_NAV
                            categoryFocusers.getOrNull(categoryIndex)?.requestFocus()
                        }
                    }
                )
                VodTab.History -> VodHistoryPanel(
                    rootLayout = rootLayout,
                    modifier = Modifier.fillMaxSize(),
                    containerSize = contentSize,
                    items = state.historyItems,
                    loading = state.isHistoryLoading,
                    selectedIndex = state.historyPendingFocusIndex,
                    tabRequester = categoryFocusers.getOrNull(categoryIndex),
                    clearRequester = historyClearFocuser,
                    firstEntryRequester = historyItemFocuser,
                    onContentFocus = onContentFocus,
                    onScrollEnd = { viewModel.consumeHistoryRestore() },
                    onSelect = { viewModel.onHistoryItemFocused(it) },
                    onOpenDetail = onOpenDetail,
                    onDelete = { viewModel.deleteHistory(it) },
                    onClear = { viewModel.clearHistory() },
                    onExit = {
                        // Back from the content returns to the tab row first
                        if (focusArea == VodFocusArea.TOP_NAV) {
                            // The same rule applies to the history panel, whose Back handler calls
                            // onExit every time.
                            onExitRequest()
                        } else {
                            focusArea = VodFocusArea.TOP_NAV
                            categoryFocusers.getOrNull(categoryIndex)?.requestFocus()
                        }
                    }
                )
                is VodTab.Category -> VodGridPanel(
                    modifier = Modifier.fillMaxSize(),
                    containerSize = contentSize,
                    title = current.id,
                    items = state.gridItems,
                    loading = state.isLoadingGrid,
                    paging = state.isPaging,
                    hasMore = !state.gridEnded,
                    firstItemRequester = gridFocuser,
                    tabRequester = categoryFocusers.getOrNull(categoryIndex),
                    onContentFocus = onContentFocus,
                    selectedIndex = state.gridPendingFocusIndex,
                    onScrollEnd = { viewModel.consumeCategoryRestore() },
                    onSelect = { viewModel.onCategoryItemFocused(it) },
                    onOpenDetail = onOpenDetail,
                    onLoadMore = { viewModel.loadMoreCategory() }
                )
            }
        }
    }
}

/**
 * The two regions that focus can be in. Focus handlers set it, and the Back handlers of the search
 * and history panels read it.
 */
enum class VodFocusArea { TOP_NAV, CONTENT }
