/*
 * Lays out one card per episode inside a flow row and wires each card to focus, key, tap and
 * position callbacks that share state through the three snapshot maps passed in. Each card's
 * requesters and focused flag are remembered inside key(episode.id), so they stay with the episode
 * rather than its slot. The first card uses the row-wide firstRequester instead of its own
 * requester, so outside code can move focus into the row through it. After each card is emitted, a
 * disposable effect gets the card's requesters and the shared maps, and re-runs when the episode
 * id or either requester changes.
 */
package app.vod.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import app.compose.thunks.TvDimensions
import com.cylalix.me.data.model.VodEpisode
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything the row needs, so invoke can be called as a composable with only the row scope;
 * the three maps are owned by the caller and shared with every handler built below.
 */
class EpisodeRowContent(
    private val episodes: List<VodEpisode>,
    private val firstRequester: FocusRequester,
    private val maxWidth: Dp,
    private val onSelect: (VodEpisode) -> Unit,
    private val density: Density,
    private val scope: CoroutineScope,
    private val offsets: SnapshotStateMap<String, Offset>,
    private val focusRequesters: SnapshotStateMap<String, FocusRequester>,
    private val bringRequesters: SnapshotStateMap<String, BringIntoViewRequester>,
    private val dimens: TvDimensions,
    private val borderWidth: Dp,
    private val cornerRadius: Float,
) {
    @Composable
    operator fun invoke(rowScope: FlowRowScope) {
        val corner = dimens.cornerSmall
        // Iterates by index because position matters: index 0 picks the shared requester, and the
        // index is passed to the tap handler and keys its pointer input.
        for (index in episodes.indices) {
            val episode = episodes[index]
            val title = episode.title
            // Keying by episode.id keeps each remembered requester, handler and focus flag with
            // its episode when the list is reordered or items are inserted.
            key(episode.id) {
                val bringIntoViewRequester = remember(episode.id) { BringIntoViewRequester() }
                val itemRequester = remember(episode.id) { FocusRequester() }
                // The first card shares the row's requester; the others get their own.
                val registeredRequester = if (index == 0) firstRequester else itemRequester
                val tagText = episode.tagText
                val isFirst = index == 0
                // Remembered on onSelect and episode, so a new click handler is built only when
                // either changes, not on every recomposition.
                val onClick = remember(onSelect, episode) {
                    EpisodeClickHandler(
                        onSelect,
                        episode,
                    )
                }
                val positionTracker = remember(episode) {
                    PositionTracker(
                        offsets,
                        episode,
                    )
                }
                // Gets the shared offset, focus and bring maps plus the scope; a change of
                // episode, density or scope rebuilds it.
                val keyHandler = remember(episode, density, scope) {
                    EpisodeKeyHandler(
                        offsets,
                        episode,
                        density,
                        focusRequesters,
                        bringRequesters,
                        scope,
                        1,
                    )
                }
                // Both requesters go to the tap handler; pointerInput below restarts its gesture
                // block whenever the index or this handler changes.
                val tapHandler = remember(scope, index, itemRequester, bringIntoViewRequester, onSelect, episode) {
                    GridTapHandler(
                        scope,
                        index,
                        firstRequester,
                        itemRequester,
                        bringIntoViewRequester,
                        onSelect,
                        episode,
                    )
                }
                // Index 0 gets no requester here because sizedModifier attaches firstRequester
                // instead, so each card carries exactly one focusRequester.
                val itemModifier = Modifier
                    .onGloballyPositioned(positionTracker)
                    .onPreviewKeyEvent(keyHandler)
                    .pointerInput(index, tapHandler)
                    .then(if (index == 0) Modifier else Modifier.focusRequester(itemRequester))

                // Flattens line breaks so the card shows one line, e.g. "Part 1\nFinale\r" becomes
                // "Part 1 Finale " and then "Part 1 Finale" after trim.
                val displayTitle = remember(title) {
                    title.replace('\n', ' ').replace('\r', ' ').trim()
                }
                // Only FocusStateHandler receives this flag, so the border and fill colours can
                // change only through it; it resets when the episode id changes because it lives
                // inside the key block.
                val focused = remember { mutableStateOf(false) }
                val borderColor = if (focused.value) {
                    MaterialTheme.colorScheme.primary
                } else {
                    Color.Transparent
                }
                // A focused card gets a translucent primary fill; otherwise it gets a fixed colour
                // at 85% alpha.
                val containerColor = if (focused.value) {
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.22f)
                } else {
                    Color(4281545523L).copy(alpha = 0.85f)
                }
                val cardScope = rememberCoroutineScope()
                // A null tag becomes empty, which never matches; " vip pass " trims to "vip pass"
                // and matches case-insensitively, which selects the VIP tag and text colours.
                val tag = tagText?.trim() ?: ""
                val isVip = remember(tag) { tag.contains("VIP", ignoreCase = true) }
                val tagColor = Color(if (isVip) 4292395146L else 4294932992L)
                val tagTextColor = if (isVip) Color(4281015552L) else Color.White
                // The card sizes to its content but is never wider than maxWidth.
                val sizedModifier = itemModifier
                    .wrapContentWidth()
                    .widthIn(max = maxWidth)
                    .then(if (isFirst) Modifier.focusRequester(firstRequester) else Modifier)
                val focusHandler = remember(bringIntoViewRequester, cardScope) {
                    FocusStateHandler(
                        bringIntoViewRequester,
                        focused,
                        cardScope,
                    )
                }
                // Clip comes before border, so the border is drawn inside the same rounded corner
                // shape.
                val cardModifier = sizedModifier
                    .then(Modifier.bringIntoViewRequester(bringIntoViewRequester))
                    .onFocusChanged(focusHandler)
                    .clip(RoundedCornerShape(corner))
                    .border(borderWidth, borderColor, RoundedCornerShape(corner))
                // focusedScale 1.0 keeps the card from growing on focus, so focus shows only
                // through the border and fill.
                Card(
                    onClick = onClick,
                    modifier = cardModifier,
                    colors = CardDefaults.colors(containerColor = containerColor),
                    scale = CardDefaults.scale(focusedScale = 1.0f),
                ) {
                    EpisodeCardContent(
                        cornerRadius,
                        dimens,
                        tag,
                        tagColor,
                        displayTitle,
                        tagTextColor,
                    )
                }

                // Rebuilt when the episode or either requester changes, and passed as the
                // DisposableEffect body, so matching keys decide when it re-runs and disposes.
                val registrationEffect = remember(episode, registeredRequester, bringIntoViewRequester) {
                    FocusRegistrationEffect(
                        focusRequesters,
                        episode,
                        registeredRequester,
                        bringRequesters,
                        bringIntoViewRequester,
                    )
                }
                DisposableEffect(episode.id, registeredRequester, bringIntoViewRequester, registrationEffect)
            }
        }
    }
}
