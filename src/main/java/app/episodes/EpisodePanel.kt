/*
 * Lays out the episodes as an adaptive grid of chips under a header, and passes focus, selection
 * and paging back to the caller. Each chip keeps its own focus flag for the white border. A chip
 * matching focusedId or selectedId gets the orange fill and carries currentEpisodeFocusRequester,
 * so the caller can move focus onto it, while panelFocusRequester targets the grid as a whole.
 * Paging is driven by composition: the last chip launches onLoadMore when it appears.
 */
package app.episodes

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.cylalix.me.data.model.VodEpisode

/**
 * The VOD player's episode panel: one focusable chip per episode, the current one marked; reaching
 * the last chip asks for the next page while there is one.
 */
@Composable
fun EpisodePanel(
    episodes: List<VodEpisode>,
    selectedId: String?,
    loading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    onSelect: (VodEpisode) -> Unit,
    modifier: Modifier,
    panelFocusRequester: FocusRequester,
    focusedId: String?,
    currentEpisodeFocusRequester: FocusRequester,
) {
    Column(modifier) {
        // While a page is loading, the header gets a loading suffix.
        Text(if (loading) "选集  加载中…" else "选集", color = Color.White, fontSize = 18.sp)
        // Adaptive(128.dp) fits as many columns of at least 128 dp as the width allows; a 520 dp
        // panel gets 4.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(128.dp),
            modifier = Modifier.padding(top = 8.dp).focusRequester(panelFocusRequester),
        ) {
            // Keys are episode ids, so they must be unique in the list; each chip's remembered
            // focus flag then stays with its episode when pages are appended.
            itemsIndexed(episodes, key = { _, episode -> episode.id }) { index, episode ->
                val focused = remember { mutableStateOf(false) }
                // Either id makes a chip current, so two chips can be highlighted when focusedId
                // and selectedId differ.
                val isCurrent = episode.id == focusedId || episode.id == selectedId
                // The effect only exists while the last chip is composed, that is scrolled into
                // view, more pages remain and no load is running.
                if (index == episodes.lastIndex && hasMore && !loading) {
                    // Keyed on the list size, the request fires once when this chip composes, and
                    // again only if the size changes while it is still last.
                    LaunchedEffect(episodes.size) { onLoadMore() }
                }
                // Modifier order matters: the outer padding spaces the chips, the border and
                // background are drawn inside it, the click area covers the background, and the
                // inner padding spaces the text.
                Box(
                    Modifier
                        .padding(4.dp)
                        .then(if (isCurrent) Modifier.focusRequester(currentEpisodeFocusRequester) else Modifier)
                        .onFocusChanged { focused.value = it.isFocused }
                        .border(2.dp, if (focused.value) Color.White else Color.Transparent, RoundedCornerShape(6.dp))
                        .background(
                            if (isCurrent) Color(0xFFF5A623) else Color(0xFF313131),
                            RoundedCornerShape(6.dp)
                        )
                        .clickable { onSelect(episode) }
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // A null tag counts as empty. A blank tag leaves the title alone; otherwise it
                    // follows after a space, e.g. "第1集" with "预告" shows "第1集 预告".
                    val tag = episode.tagText.orEmpty()
                    Text(
                        if (tag.isBlank()) episode.title else "${episode.title} $tag",
                        color = if (isCurrent) Color.Black else Color.White,
                        fontSize = 16.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
