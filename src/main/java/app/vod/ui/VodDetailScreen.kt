/*
 * Renders a TV detail screen for one VOD item from a VodDetailUiState: a full-screen cropped
 * backdrop under a dark horizontal gradient, then title, cast and metadata lines, a height-limited
 * description, and a scrollable grid of episode cards. Paging is driven from here: two
 * LaunchedEffects and a scroll-to-bottom check call onLoadNextEpisodes whenever more pages exist
 * and none is loading. Focus is tracked in three index-keyed maps that the grid fills while
 * composing and the effects read afterwards. Clicking a card passes its list index to onPlay, and
 * Back key-up calls onBack.
 */
package app.vod.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import androidx.tv.material3.Text
import app.compose.thunks.ThemeValues
import app.home.ui.LoadingIndicator
import app.player.VodDetailUiState
import kotlinx.coroutines.launch

@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
fun VodDetailScreen(
    uiState: VodDetailUiState,
    onPlay: (Int) -> Unit,
    onLoadNextEpisodes: () -> Unit,
    onBack: () -> Unit
) {
    // resumeEpisodeId is compared with episode ids, not indices, so the effects must search the
    // loaded list for it.
    val resumeEpisodeId = uiState.resumeEpisodeId
    val hasMore = !uiState.episodesEnded
    val isLoadingMore = uiState.isEpisodesLoading
    val detail = uiState.detail
    val episodes = uiState.episodes
    val dimens = ThemeValues.LocalTvDimensions.current
    // Index 0 always uses this requester and never gets an entry in focusRequesters, so every
    // lookup for index 0 has to pick this one explicitly.
    val firstEpisodeRequester = remember { FocusRequester() }
    // These remembers have no key, so entries persist when detail?.id changes and are reused by
    // whatever list occupies the same indices.
    val focusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }
    val itemBringIntoViewRequesters = remember { mutableStateMapOf<Int, BringIntoViewRequester>() }
    // Holds the last isFocused value onFocusChanged reported per index; it drives the card border
    // and lets the resume effect find the focused card.
    val itemFocusStates = remember { mutableStateMapOf<Int, Boolean>() }
    val localDensity = LocalDensity.current
    // Stays IntSize.Zero until the first onSizeChanged, so first-frame sizes derived from it fall
    // back to their lower bounds.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }

    // The bounds 1.1x and 2x always contain 1.5x for a non-negative height, so this equals 1.5 ×
    // cardHeight; e.g. 40.dp gives 60.dp.
    val cardWidth = (dimens.cardHeight * 1.5f).coerceIn(dimens.cardHeight * 1.1f, dimens.cardHeight * 2f)
    // Never thinner than 1.dp; e.g. paddingSmall 8.dp gives 2.dp, paddingSmall 2.dp gives 1.dp.
    val focusBorderWidth = maxOf(1.dp, dimens.paddingSmall * 0.25f)

    // Keyed by detail?.id, so opening another item resets both flags and the initial focus runs
    // again.
    var initialFocusDone by remember(detail?.id) { mutableStateOf(false) }
    var handledResumeEpisodeId by remember(detail?.id) { mutableStateOf<String?>(null) }

    // Move focus into the episode grid once the detail and its first episodes are available
    LaunchedEffect(detail?.id, isLoadingMore, hasMore, episodes.size, resumeEpisodeId) {
        // After the first successful focus this effect does nothing for the same detail, so later
        // page loads never pull focus away from where the user moved it.
        if (detail == null || initialFocusDone) return@LaunchedEffect
        if (episodes.isEmpty()) {
            // With no episodes yet it asks for the first page; the effect re-runs when
            // episodes.size or isLoadingMore change.
            if (hasMore && !isLoadingMore) onLoadNextEpisodes()
            return@LaunchedEffect
        }
        // The last-watched episode takes the focus. While it is not among the loaded episodes the
        // next page is asked for; once the list has ended, episode 0 takes it.
        var target = if (resumeEpisodeId.isNullOrEmpty()) 0 else episodes.indexOfFirst { it.id == resumeEpisodeId }
        // indexOfFirst returns -1 while the resume episode is not loaded; e.g. if it sits on page
        // three, each finished load re-runs the effect and asks for one more page until it is
        // found or episodesEnded makes target 0.
        if (target < 0) {
            if (hasMore) {
                if (!isLoadingMore) onLoadNextEpisodes()
                return@LaunchedEffect
            }
            target = 0
        }
        // Order matters: scroll the episode into view, focus it through its requester, then mark
        // it focused so its border shows before onFocusChanged reports.
        itemBringIntoViewRequesters[target]?.bringIntoView()
        (if (target == 0) firstEpisodeRequester else focusRequesters.getValue(target)).requestFocus()
        itemFocusStates[target] = true
        // Set only after focus was requested, so returns above leave the effect free to retry on
        // the next key change.
        initialFocusDone = true
    }

    // Bring the focused episode back into view when the resume target changes
    LaunchedEffect(resumeEpisodeId, isLoadingMore, hasMore, episodes.size) {
        // Runs once per distinct resume id per detail, since handledResumeEpisodeId is reset with
        // detail?.id.
        if (resumeEpisodeId.isNullOrEmpty() || handledResumeEpisodeId == resumeEpisodeId) return@LaunchedEffect
        if (episodes.isEmpty()) {
            if (hasMore && !isLoadingMore) onLoadNextEpisodes()
            return@LaunchedEffect
        }
        // Takes the first index whose flag is true; flags are written false again when a card
        // loses focus.
        val focusedIndex = itemFocusStates.entries.firstOrNull { it.value }?.key
        if (focusedIndex != null) {
            itemBringIntoViewRequesters[focusedIndex]?.bringIntoView()
        } else {
            // With no card flagged focused, focus falls back to the first card rather than the
            // resume episode.
            firstEpisodeRequester.requestFocus()
        }
        // Recording the id stops later changes of loading state or list size from repeating the
        // scroll.
        handledResumeEpisodeId = resumeEpisodeId
    }

    // --- Determine Image URL: poster first, cover as fallback ---
    val imageUrl = detail?.image?.takeIf { it.isNotBlank() } ?: detail?.cover

    // --- UI Layout ---
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.key == Key.Back) {
                    // Both key-down and key-up of Back are consumed, but only key-up calls onBack,
                    // so one press triggers it once.
                    if (event.type == KeyEventType.KeyUp) onBack()
                    true
                } else {
                    // Every other key passes on to D-pad focus navigation and clickable cards.
                    false
                }
            }
            .onSizeChanged { size ->
                containerSize = size // container size in px
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The loading placeholder shows only while there is no detail yet; an already loaded
        // detail stays on screen during a reload.
        when {
            // Loading
            uiState.isLoading && detail == null -> {
                PlaceholderPanel.loading("加载中...", Modifier.fillMaxSize())
            }
            // No Content
            detail == null -> {
                PlaceholderPanel.empty("暂无内容", Modifier.fillMaxSize())
            }
            // Content Loaded
            detail != null -> {
                // Worked example for descriptionMaxLines: height 900.dp, paddingLarge 24.dp, line
                // height 24.dp gives (900 − 240) / 24 = 27.5, truncated to 27 and clamped to 20;
                // at zero height −240 is raised to 6 lines' height, giving 6.
                val containerHeightDp = with(localDensity) { containerSize.height.toDp() }
                // Matches the description Text's lineHeight of 1.5 × bodyMedium, converted from sp
                // to dp so it can divide the container height.
                val descriptionLineHeight = with(localDensity) { (dimens.bodyMedium * 1.5f).toDp() }
                // Maximum description lines that fit the remaining height
                val descriptionMaxLines = ((containerHeightDp - dimens.paddingLarge * 10).coerceAtLeast(descriptionLineHeight * 6) / descriptionLineHeight)
                    .toInt().coerceIn(6, 20)

                // Coil's ImageRequest.Builder needs a Context; imageUrl may be null when both
                // poster and cover are absent.
                val context = LocalContext.current

                // Background Image (keep fullscreen and center-crop)
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = detail.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // Darkens the left side under the text, fading to transparent at 1200 px from the
                // left edge.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xCC000000), // 80% black
                                    Color(0x99000000), // 60% black
                                    Color(0x33000000), // 20% black
                                    Color.Transparent    // Transparent
                                ),
                                startX = 0f,
                                endX = 1200f
                            )
                        )
                )

                // Text rows take their natural height and the episode panel below takes the rest
                // through weight(1f).
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(dimens.paddingLarge, dimens.paddingMedium),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title
                    Row(modifier = Modifier.fillMaxWidth(),verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        // weight(1f) lets a long title wrap within the row instead of pushing past
                        // it; a null title shows as empty.
                        Text(
                            text = detail.title ?: "",
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = dimens.titleMedium,
                            fontWeight = FontWeight.Bold,
                            lineHeight = dimens.titleMedium * 1.4f
                        )
                    }
                    Spacer(modifier = Modifier.height(dimens.paddingSmall))
                    // --- Cast Info ---
                    val actorText = detail.actor.takeIf { !it.isNullOrBlank() }?.let { "演员: $it" }
                    val directorText = detail.director.takeIf { !it.isNullOrBlank() }?.let { "导演: $it" }
                    // Only non-blank parts are joined, so a lone director gives one entry with no
                    // separator; with neither, castInfo is empty and the block and its spacer are
                    // skipped.
                    val castInfo = listOfNotNull(actorText, directorText).joinToString(" | ").trim()

                    if (castInfo.isNotBlank()) {
                        Text(
                            text = castInfo,
                            color = TextGray,
                            fontSize = dimens.bodySmall,
                            lineHeight = dimens.bodySmall * 1.4f,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(dimens.paddingMedium))
                    }

                    // --- Metadata Info ---
                    val metaInfo = listOfNotNull(
                        detail.typeName.takeIf { !it.isNullOrBlank() }?.let { "类型: ${it.trim()}" },
                        detail.area.takeIf { !it.isNullOrBlank() }?.let { "地区: ${it.trim()}" },
                        detail.year.takeIf { !it.isNullOrBlank() }?.let { "年份: ${it.trim()}" },
                        detail.episodeAll.takeIf { detail.type?.trim() != "1" && !it.isNullOrBlank() }?.let { "共${it.trim()}集" }
                    ).joinToString(" | ").trim()

                    // metaInfo skips blank fields, trims each value, and leaves out the episode
                    // total whenever detail.type trims to "1" or episodeAll is blank.
                    if (metaInfo.isNotBlank()) {
                        Text(
                            text = metaInfo,
                            color = TextGray,
                            fontSize = dimens.bodySmall,
                            lineHeight = dimens.bodySmall * 1.4f,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(dimens.paddingMedium))
                    }

                    // Description
                    (detail.description ?: "").let { fullDescription ->
                        val trimmed = fullDescription.trim()
                        // A blank description renders nothing, but the spacer below is still
                        // added.
                        if (trimmed.isNotBlank()) {
                            Text(
                                text = trimmed,
                                color = Color.White,
                                fontSize = dimens.bodyMedium,
                                lineHeight = dimens.bodyMedium * 1.5f,
                                maxLines = descriptionMaxLines,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(dimens.paddingMedium))

                    // 剧集网格（可滚动）
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clip(RoundedCornerShape(dimens.cornerLarge))
                            .background(Color(0x66000000))
                            .padding(dimens.paddingMedium),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Spacing between cards in both directions, never below 1.dp.
                        val itemSpacing = maxOf(1.dp, dimens.paddingSmall * 0.35f)

                        // 创建独立的 ScrollState 来控制滚动
                        val scrollState = rememberScrollState()
                        // onFocusChanged is not a suspend context, so bringIntoView is launched in
                        // this composition-bound scope.
                        val scope = rememberCoroutineScope()

                        // Recomputed only when width or density changes; the floor of two card
                        // widths means that, for a non-negative cardWidth, the coerceAtMost on
                        // each card leaves cardWidth unchanged.
                        val containerWidth = remember(containerSize.width, localDensity) {
                            val containerWidthDp = with(localDensity) { containerSize.width.toDp() }
                            (containerWidthDp - dimens.paddingLarge * 2).coerceAtLeast(cardWidth * 2)
                        }

                        // trigger next page when user scrolled to the bottom of grid
                        val loadMoreState = remember(scrollState, hasMore) {
                            // True at the bottom of the scroll; when the cards do not fill the
                            // panel both value and maxValue are 0, so a short list keeps
                            // requesting pages until it overflows or ends.
                            derivedStateOf { hasMore && scrollState.value >= scrollState.maxValue }
                        }
                        // Keyed on isLoadingMore, so if the user is still at the bottom when a
                        // page finishes loading, the next page is requested straight away.
                        LaunchedEffect(loadMoreState.value, isLoadingMore, hasMore) {
                            if (loadMoreState.value && hasMore && !isLoadingMore) {
                                onLoadNextEpisodes()
                            }
                        }

                        // A Box so the loading indicator can overlay the grid without moving it.
                        Box(modifier = Modifier.fillMaxSize()) {
                            FlowRow(
                                modifier = Modifier
                                    .fillMaxWidth() // FlowRow 填满其容器的宽度
                                    .verticalScroll(scrollState) ,// 应用垂直滚动
                                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                                verticalArrangement = Arrangement.spacedBy(itemSpacing)
                            ) {
                                // The list index identifies a card in all three maps and in
                                // onPlay.
                                episodes.forEachIndexed { index, episode ->
                                    // the first episode carries the screen's initial focus requester
                                    val itemRequester = if (index == 0) firstEpisodeRequester else focusRequesters.getOrPut(index) { FocusRequester() }
                                    // getOrPut during composition creates each requester the first
                                    // time its index is composed, which is what lets the focus
                                    // effects find them afterwards.
                                    val bringIntoViewRequester = itemBringIntoViewRequesters.getOrPut(index) { BringIntoViewRequester() }
                                    // Reading the state map here makes the card recompose when its
                                    // focus flag changes, updating the border.
                                    val focused = itemFocusStates[index] == true
                                    val shape = RoundedCornerShape(dimens.cornerLarge)
                                    // bringIntoViewRequester and focusRequester come before clip
                                    // and border so they attach to the whole card; clickable also
                                    // makes the card focusable for the D-pad.
                                    Box(
                                        modifier = Modifier
                                            .width(cardWidth.coerceAtMost(containerWidth))
                                            .bringIntoViewRequester(bringIntoViewRequester)
                                            .focusRequester(itemRequester)
                                            .onFocusChanged { focusState ->
                                                itemFocusStates[index] = focusState.isFocused
                                                // Scrolling the newly focused card into view also
                                                // moves scrollState toward maxValue, which can
                                                // trigger the load-more check above.
                                                if (focusState.isFocused) {
                                                    scope.launch { bringIntoViewRequester.bringIntoView() }
                                                }
                                            }
                                            .clip(shape)
                                            .border(if (focused) focusBorderWidth else 0.dp, Color.White, shape)
                                            .clickable { onPlay(index) }
                                            .padding(dimens.paddingSmall),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // Long episode titles are cut to one line with an ellipsis
                                        // so every card keeps the same height.
                                        Text(
                                            text = episode.title,
                                            color = Color.White,
                                            fontSize = dimens.bodySmall,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                            }

                            // --- Loading (conditional) ---
                            if (isLoadingMore) {
                                // Drawn over the grid while the next page loads; the grid stays
                                // composed, so focus and scroll position are kept.
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    LoadingIndicator()
                                }
                            }
                        }
                    }

                } // end Column
            } // end content
        } // end when
    } // end Box

}
