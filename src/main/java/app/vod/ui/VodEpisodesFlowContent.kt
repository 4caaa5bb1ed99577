/*
 * Renders one focusable chip per episode inside a FlowRow. Each chip gets a movable group keyed by
 * the episode id, so its remembered requesters, focus flag and handlers follow that episode rather
 * than its list position. Each chip's colours come from its own focus flag, from focusedId and
 * from its tag. Its modifiers carry focus, bring-into-view, position, key, pointer and
 * focus-change handlers. A DisposableEffect ties the chip's FocusRequester and
 * BringIntoViewRequester to the two shared requester maps. The three shared maps and the scope
 * come from the caller and are handed to every chip, so all chips read and write the same maps.
 */
package app.vod.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import app.compose.thunks.TvDimensions
import com.cylalix.me.data.model.VodEpisode
import kotlinx.coroutines.CoroutineScope

/**
 * FlowRow content that shows one focusable chip per episode.
 */
class VodEpisodesFlowContent : Function3<FlowRowScope, Composer, Int, Unit> {
    /**
     * Passed only to the chip label content; the clip and border shape use dimens.cornerRadius
     * instead.
     */
    val cornerRadius: Float
    val dimens: TvDimensions
    val episodes: List<VodEpisode>
    val selectedRequester: FocusRequester?
    val firstEpisodeRequester: FocusRequester?
    val selectedId: String?
    val focusedId: String?
    val borderWidth: Float
    /**
     * Invoked with the episode, both through the remembered click action and through the pointer
     * handler.
     */
    val onClick: Function1<VodEpisode, Unit>
    /**
     * Upper bound, in dp, on each chip's width; chips may be narrower, since their width wraps
     * their content.
     */
    val itemWidth: Float
    val density: Density
    /**
     * The same instance goes to every chip's layout recorder and key handler, so one chip's
     * recorded value is visible to the others' key handling.
     */
    val offsetsByEpisode: SnapshotStateMap<String, Int>
    val scope: CoroutineScope
    /**
     * Passed with bringRequestersByEpisode to every chip's key handler and dispose effect, both
     * keyed by episode id strings.
     */
    val focusRequestersByEpisode: SnapshotStateMap<String, Int>
    val bringRequestersByEpisode: SnapshotStateMap<String, Int>

    /**
     * Only stores its arguments; the maps and the scope are kept by reference and never copied.
     */
    constructor(
        episodes: List<VodEpisode>,
        selectedRequester: FocusRequester?,
        selectedId: String?,
        firstEpisodeRequester: FocusRequester?,
        focusedId: String?,
        onClick: Function1<VodEpisode, Unit>,
        itemWidth: Float,
        density: Density,
        scope: CoroutineScope,
        dimens: TvDimensions,
        borderWidth: Float,
        offsetsByEpisode: SnapshotStateMap<String, Int>,
        focusRequestersByEpisode: SnapshotStateMap<String, Int>,
        bringRequestersByEpisode: SnapshotStateMap<String, Int>,
        cornerRadius: Float
    ) {
        this.episodes = episodes
        this.selectedRequester = selectedRequester
        this.selectedId = selectedId
        this.firstEpisodeRequester = firstEpisodeRequester
        this.focusedId = focusedId
        this.onClick = onClick
        this.itemWidth = itemWidth
        this.density = density
        this.scope = scope
        this.dimens = dimens
        this.borderWidth = borderWidth
        this.offsetsByEpisode = offsetsByEpisode
        this.focusRequestersByEpisode = focusRequestersByEpisode
        this.bringRequestersByEpisode = bringRequestersByEpisode
        this.cornerRadius = cornerRadius
    }

    /**
     * p3 holds the caller's change flags. The loop below must open and close exactly one movable
     * group per episode, because Compose matches remembered values to groups by position and key.
     */
    override operator fun invoke(p1: FlowRowScope, p2: Composer, p3: Int) {
        val dimens = this.dimens
        val shapeRadius = dimens.cornerRadius
        val `$composer` = p2
        val `$dirty` = p3
        // Bits 0 and 4 of the flags decide the skip: when they say the inputs are unchanged and
        // skipping is allowed, skipToGroupEnd keeps the previous output.
        if (`$composer`.shouldExecute((`$dirty` and 17) != 16, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-774167706, `$dirty`, -1, "com.cylalix.me.ui.screen.vod.VodEpisodesFlow.<anonymous>.<anonymous>.<anonymous> (VodUiComponents.kt:218)")
            }
            val list = episodes
            var i = 0
            val size = list.size
            // An empty episode list emits no chips and only closes the trace.
            while (i < size) {
                val episode = list[i]
                // Keying the group on episode.id keeps each chip's remembered state attached to
                // its episode when the list is reordered; a duplicate id would give two groups the
                // same key.
                `$composer`.startMovableGroup(-945808007, episode.id)
                // Each rememberedValue call reads the next slot in order, so the sequence of
                // remember blocks below has to stay the same on every composition.
                val bringChanged = `$composer`.changed(episode.id)
                var bringValue = `$composer`.rememberedValue()
                // A new id or a first composition creates a fresh requester; otherwise the stored
                // one is reused.
                if (bringChanged || bringValue === Composer.Empty) {
                    bringValue = BringIntoViewRequester()
                    `$composer`.updateRememberedValue(bringValue)
                }
                val chipBringRequester = bringValue as BringIntoViewRequester
                val requesterChanged = `$composer`.changed(episode.id)
                var rememberedValue = `$composer`.rememberedValue()
                if (requesterChanged || rememberedValue === Composer.Empty) {
                    rememberedValue = androidx.compose.animation.a_2.i(`$composer`)
                }
                val focusRequester = rememberedValue as FocusRequester
                // The selected episode takes the caller's requester; the first one falls back to firstEpisodeRequester
                val chipRequester: FocusRequester
                // When selectedId matches the first episode, selectedRequester wins over
                // firstEpisodeRequester. If both are null, the chip keeps its own remembered requester.
                if (selectedRequester != null && selectedId != null && episode.id == selectedId) {
                    chipRequester = selectedRequester
                } else if (i == 0) {
                    chipRequester = if (firstEpisodeRequester != null) firstEpisodeRequester else focusRequester
                } else {
                    chipRequester = focusRequester
                }
                // Per-chip focus flag, written by the focus handler and read below to choose
                // colours.
                val stateChanged = `$composer`.changed(episode.id)
                var stateValue = `$composer`.rememberedValue()
                if (stateChanged || stateValue === Composer.Empty) {
                    stateValue = mutableStateOf(false)
                    `$composer`.updateRememberedValue(stateValue)
                }
                val chipFocused = stateValue as MutableState<Boolean>
                val focusedId = this.focusedId
                // isCurrent marks the chip whose id equals focusedId even while another chip holds
                // input focus; a null focusedId marks none.
                val isCurrent = focusedId != null && focusedId == episode.id
                val borderColor: Color
                // Each colour branch opens its own replace group, so moving between the focused,
                // current and idle cases swaps the group rather than misaligning the slots. The
                // empty group in the idle branch keeps that structure.
                if (chipFocused.value) {
                    `$composer`.startReplaceGroup(-945791891)
                    if (isTraceInProgress()) {
                        traceEventStart(-1726685380, 0, -1, "androidx.tv.material3.MaterialTheme.<get-colorScheme> (MaterialTheme.kt:82)")
                    }
                    val colorScheme = `$composer`.consume(v1.s_2.a) as v1.q_2
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                    borderColor = colorScheme.d()
                    `$composer`.endReplaceGroup()
                } else if (isCurrent) {
                    `$composer`.startReplaceGroup(-945789191)
                    if (isTraceInProgress()) {
                        traceEventStart(-1726685380, 0, -1, "androidx.tv.material3.MaterialTheme.<get-colorScheme> (MaterialTheme.kt:82)")
                    }
                    val colorScheme = `$composer`.consume(v1.s_2.a) as v1.q_2
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                    // A chip that is current but not focused gets the focused border colour at 65%
                    // opacity.
                    borderColor = colorScheme.d().copy(alpha = 0.65f)
                    `$composer`.endReplaceGroup()
                } else {
                    `$composer`.startReplaceGroup(-945787215)
                    `$composer`.endReplaceGroup()
                    borderColor = Color.Transparent
                }
                val buttonColor: Color
                if (chipFocused.value) {
                    `$composer`.startReplaceGroup(-945781991)
                    if (isTraceInProgress()) {
                        traceEventStart(-1726685380, 0, -1, "androidx.tv.material3.MaterialTheme.<get-colorScheme> (MaterialTheme.kt:82)")
                    }
                    val colorScheme = `$composer`.consume(v1.s_2.a) as v1.q_2
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                    // The focused background is the same scheme colour at 22% opacity; the
                    // unfocused one is a fixed colour at 85%.
                    buttonColor = colorScheme.d().copy(alpha = 0.22f)
                    `$composer`.endReplaceGroup()
                } else {
                    `$composer`.startReplaceGroup(-945779623)
                    `$composer`.endReplaceGroup()
                    buttonColor = Color(4281545523L).copy(alpha = 0.85f)
                }
                val rawTag = episode.tagText
                // A null tag becomes an empty label; a tag such as " new " is trimmed to "new"
                // before it is compared.
                val tagLabel = rawTag?.trim() ?: ""
                val tagChanged = `$composer`.changed(tagLabel)
                var vipValue = `$composer`.rememberedValue()
                // The flag is recomputed only when the trimmed label changes; it then picks both
                // the chip background and the text colour.
                if (tagChanged || vipValue === Composer.Empty) {
                    vipValue = i4.n_2.I0(tagLabel, "VIP", true)
                    `$composer`.updateRememberedValue(vipValue)
                }
                val isVip = vipValue as Boolean
                val chipBg = Color(if (isVip) 4292395146L else 4294932992L)
                val chipText = if (isVip) Color(4281015552L) else Color.White
                val onClick = this.onClick
                // The click action is rebuilt when either the callback or the episode instance
                // changes, so it never calls a stale callback.
                val clickChanged = `$composer`.changed(onClick) or `$composer`.changedInstance(episode)
                var clickValue = `$composer`.rememberedValue()
                if (clickChanged || clickValue === Composer.Empty) {
                    clickValue = EpisodeClickHandler(onClick, episode, 1)
                    `$composer`.updateRememberedValue(clickValue)
                }
                val onChipClick = clickValue as () -> Unit
                // The requester chosen above is attached here, so a focus request through
                // selectedRequester or firstEpisodeRequester lands on this chip.
                val sizedModifier = Modifier.wrapContentWidth().widthIn(max = Dp(itemWidth)).focusRequester(chipRequester).bringIntoViewRequester(chipBringRequester)
                val layoutChanged = `$composer`.changedInstance(episode)
                var layoutValue = `$composer`.rememberedValue()
                val offsetsByEpisode = this.offsetsByEpisode
                if (layoutChanged || layoutValue === Composer.Empty) {
                    // Rebuilt only when the episode instance changes. The same offsetsByEpisode map
                    // is handed in every time.
                    layoutValue = EpisodeLayoutRecorder(offsetsByEpisode, episode, 1)
                    `$composer`.updateRememberedValue(layoutValue)
                }
                val positionedModifier = sizedModifier.onGloballyPositioned(layoutValue as (LayoutCoordinates) -> Unit)
                val density = this.density
                val scope = this.scope
                // The key handler captures the episode, density, scope and all three maps; a new
                // density or scope rebuilds it.
                val keyChanged = `$composer`.changedInstance(episode) or `$composer`.changed(density) or `$composer`.changedInstance(scope)
                var keyValue = `$composer`.rememberedValue()
                val focusRequestersByEpisode = this.focusRequestersByEpisode
                val bringRequestersByEpisode = this.bringRequestersByEpisode
                if (keyChanged || keyValue === Composer.Empty) {
                    keyValue = EpisodeKeyHandler(offsetsByEpisode, episode, density, focusRequestersByEpisode, bringRequestersByEpisode, scope, 1)
                    `$composer`.updateRememberedValue(keyValue)
                }
                val keyModifier = positionedModifier.onPreviewKeyEvent(keyValue as (KeyEvent) -> Boolean)
                val pointerKey = episode.id
                // The pointer handler captures the effective requester and the bring-into-view
                // requester, so it is rebuilt whenever the selection or the fallback requester
                // changes.
                val pointerChanged = `$composer`.changedInstance(scope) or `$composer`.changed(chipRequester) or
                    `$composer`.changedInstance(chipBringRequester) or `$composer`.changed(onClick) or `$composer`.changedInstance(episode)
                var pointerValue = `$composer`.rememberedValue()
                if (pointerChanged || pointerValue === Composer.Empty) {
                    pointerValue = EpisodePointerHandler(scope, chipRequester, chipBringRequester, onClick, episode)
                    `$composer`.updateRememberedValue(pointerValue)
                }
                // pointerInput is keyed on the episode id, which is the same key as the
                // surrounding movable group.
                val pointerInput = keyModifier.pointerInput(pointerKey, pointerValue as PointerInputEventHandler)
                // The focus handler writes chipFocused and uses the scope with the bring
                // requester, so a change in any of the three rebuilds it.
                val focusChanged = `$composer`.changed(chipFocused) or `$composer`.changedInstance(scope) or `$composer`.changedInstance(chipBringRequester)
                var focusValue = `$composer`.rememberedValue()
                if (focusChanged || focusValue === Composer.Empty) {
                    focusValue = EpisodeFocusHandler(scope, chipFocused, chipBringRequester)
                    `$composer`.updateRememberedValue(focusValue)
                }
                // The chip is clipped and bordered with the same rounded shape, so the border
                // follows the clipped corners.
                val clipped = pointerInput.onFocusChanged(focusValue as (FocusState) -> Unit).clip(RoundedCornerShape(Dp(shapeRadius)))
                val shape = RoundedCornerShape(Dp(shapeRadius))
                val bordered = clipped.border(Dp(borderWidth), borderColor, shape)
                val alignment: Alignment = v1.e_2.a
                // The remembered click action, the full modifier chain and the chosen background
                // colour are passed here, and the chip label is built from the tag, its colours,
                // the episode and cornerRadius.
                v1.i.a(
                    onChipClick,
                    bordered,
                    null,
                    null,
                    v1.e_2.b(buttonColor, Color(0UL), Color(0UL), `$composer`, 0, 62),
                    v1.e_2.c(1.0f, 1),
                    null,
                    null,
                    rememberComposableLambda(-2145927419, true, EpisodeChipContent(cornerRadius, dimens, tagLabel, chipBg, episode, chipText, 1), `$composer`, 54),
                    `$composer`,
                    805306368,
                    460
                )
                // The effect restarts, and its dispose step runs, when the id or either requester
                // changes, and also when the chip leaves composition.
                val effectKey = episode.id
                val effectChanged = `$composer`.changedInstance(episode) or `$composer`.changed(chipRequester) or `$composer`.changedInstance(chipBringRequester)
                var effectValue = `$composer`.rememberedValue()
                if (effectChanged || effectValue === Composer.Empty) {
                    effectValue = EpisodeDisposeEffect(focusRequestersByEpisode, episode, chipRequester, bringRequestersByEpisode, chipBringRequester, 1)
                    `$composer`.updateRememberedValue(effectValue)
                }
                DisposableEffect(
                    effectKey,
                    chipRequester,
                    chipBringRequester,
                    effectValue as (DisposableEffectScope) -> DisposableEffectResult,
                    `$composer`,
                    0
                )
                // Must match the startMovableGroup above before the next episode starts its own
                // group.
                `$composer`.endMovableGroup()
                i = i + 1
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached when the flags report no changes; the chips from the last composition stay
            // as they were.
            `$composer`.skipToGroupEnd()
        }
    }
}
