/*
 * Turns pointer drag deltas into either a feed page change or stepped seeking, depending on which
 * constructor built the instance. Mode 0 adds both axes into shared float refs and locks onto a
 * drag once it is clearly vertical. At 120 px up or down it fires one page change: either a
 * launched animateCoverFade to the neighbouring index, or a next-page load when the list is at its
 * end. Mode 1 adds horizontal deltas and turns every 60 px into a 5 s seek with a growing label.
 * The caller owns the Ref holders, which keep their values across invoke calls, so resetting them
 * is what starts a new gesture.
 */
package app.player2

import android.content.Context
import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.media3.exoplayer.ExoPlayer
import app.player.ShortVideoFeedViewModel
import app.player.UiState
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import app.player2.ShortVideoComposables.animateCoverFade
import app.player2.ShortVideoComposables.onSeekGesture
import app.player2.ShortVideoComposables.seekBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.HashSet

// Drag handler shared by the vertical page swipe (mode 0) and the seek-by-drag gesture (mode 1).
class GestureLambda : Function2<Any?, Any?, Any?> {

    /**
     * Fields typed Any hold different objects per mode, for example dragY is a Float ref in mode
     * 0 and the player in mode 1. invoke casts them back per mode,
     * so each constructor's assignments must match those casts.
     */
    private val mode: Int
    /**
     * Marks that the current drag has already been acted on. In mode 0 it blocks further page
     * changes, and in mode 1 it resets the accumulators on the next call.
     */
    private val handled: Ref.BooleanRef
    /**
     * Running horizontal distance in pixels; both modes add each delta to it, and mode 1 also
     * takes off 60 per step, so only the remainder below one step stays.
     */
    private val dragX: Ref.FloatRef
    private val dragY: Any
    /**
     * Mode 0 stores a BooleanRef here that stays true once the drag counts as vertical; mode 1
     * stores the IntRef step counter.
     */
    private val locked: Any
    private val scope: Any
    private val viewModel: Any
    private val stateHolder: Any
    private val animatable: Any
    private val visible: MutableState<*>
    private val pendingUrls: Any
    private val context: Any
    /**
     * Used by both modes: mode 0 only passes it on to animateCoverFade, while mode 1 keeps the
     * last seek direction, 1 or -1, in it.
     */
    private val direction: MutableIntState
    private val indexState: MutableIntState
    private val seekPosition: Any
    private val seekBase: Any
    private val hintVisible: MutableState<*>
    private val mirror: MutableState<*>
    private val hintType: Any
    /**
     * Mode 0 writes the item count here before asking for more items; mode 1 keeps the drag offset
     * handed to onSeekGesture.
     */
    private val loadedCount: MutableState<*>

    /**
     * Page-swipe constructor: sets mode 0 and puts each argument in the field that the mode 0
     * branch of invoke casts back.
     */
    constructor(
        handled: Ref.BooleanRef,
        dragX: Ref.FloatRef,
        dragY: Ref.FloatRef,
        locked: Ref.BooleanRef,
        scope: CoroutineScope,
        viewModel: ShortVideoFeedViewModel,
        uiState: State<UiState>,
        coverAlpha: Animatable<*, *>,
        coverBusy: MutableState<*>,
        coverCache: HashSet<*>,
        context: Context,
        skipCount: MutableIntState,
        playedCount: MutableIntState,
        retryCount: MutableIntState,
        errorCount: MutableIntState,
        firstFrameRendered: MutableState<*>,
        ended: MutableState<*>,
        pendingAdvance: MutableIntState,
        pendingFrom: MutableState<*>
    ) {
        mode = 0
        this.handled = handled
        this.dragX = dragX
        this.dragY = dragY
        this.locked = locked
        this.scope = scope
        this.viewModel = viewModel
        this.stateHolder = uiState
        this.animatable = coverAlpha
        this.visible = coverBusy
        this.pendingUrls = coverCache
        this.context = context
        this.direction = skipCount
        this.indexState = playedCount
        this.seekPosition = retryCount
        this.seekBase = errorCount
        this.hintVisible = firstFrameRendered
        this.mirror = ended
        this.hintType = pendingAdvance
        this.loadedCount = pendingFrom
    }

    /**
     * Seek constructor: sets mode 1, putting the player into dragY and the step counter into
     * locked, as the mode 1 casts expect.
     */
    constructor(
        handled: Ref.BooleanRef,
        dragX: Ref.FloatRef,
        steps: Ref.IntRef,
        player: ExoPlayer,
        direction: MutableIntState,
        lastSeekKeyAt: MutableLongState,
        seekStepMs: MutableLongState,
        hintPauseIcon: MutableState<*>,
        hintVisible: MutableState<*>,
        scope: CoroutineScope,
        dragging: MutableState<*>,
        dragOffset: MutableState<*>,
        overlayVisible: MutableState<*>,
        coverBusy: MutableState<*>,
        hintText: MutableState<*>,
        hintDirection: MutableIntState,
        hintSeconds: MutableLongState,
        hintLabel: MutableState<*>,
        hintTick: MutableLongState
    ) {
        mode = 1
        this.handled = handled
        this.dragX = dragX
        this.locked = steps
        this.dragY = player
        this.direction = direction
        this.viewModel = lastSeekKeyAt
        this.stateHolder = seekStepMs
        this.visible = hintPauseIcon
        this.hintVisible = hintVisible
        this.scope = scope
        this.mirror = dragging
        this.loadedCount = dragOffset
        this.animatable = overlayVisible
        this.pendingUrls = coverBusy
        this.context = hintText
        this.indexState = hintDirection
        this.seekPosition = hintSeconds
        this.seekBase = hintLabel
        this.hintType = hintTick
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A mode other than 0 or 1 does nothing and returns Unit.
        return when (mode) {
            0 -> {
                val dragY = this.dragY as Ref.FloatRef
                val locked = this.locked as Ref.BooleanRef
                val scope = this.scope as CoroutineScope
                val viewModel = this.viewModel as ShortVideoFeedViewModel
                val stateHolder = this.stateHolder as State<UiState>
                val animatable = this.animatable as Animatable<*, *>
                val pendingUrls = this.pendingUrls as HashSet<*>
                val context = this.context as Context
                val retryCount = this.seekPosition as MutableIntState
                val errorCount = this.seekBase as MutableIntState
                val pendingAdvance = this.hintType as MutableIntState
                // In mode 0, p1 is the pointer change and p2 the drag delta for this event.
                val change = p1 as PointerInputChange
                val dragAmount = p2 as Offset
                // Once a page change has fired, later events of the same drag are consumed without
                // acting, so one long swipe changes at most one page.
                if (handled.element) {
                    change.consume()
                } else {
                    // Both axes add up from the drag start, so the direction test below compares
                    // total movement, not just this delta.
                    dragX.element += dragAmount.x
                    dragY.element += dragAmount.y
                    // The lock is tested only until it is set; after that, sideways drift no
                    // longer stops the swipe.
                    if (!locked.element) {
                        val absX = abs(dragX.element)
                        val absY = abs(dragY.element)
                        // Only a clearly vertical drag past 36px starts a page swipe
                        if (!(absY > absX) || !(absY > 36f)) {
                            // Returning here leaves this change unconsumed while the drag is still
                            // undecided.
                            return Unit
                        }
                        locked.element = true
                    }
                    change.consume()
                    val totalY = dragY.element
                    // Negative y means the finger moved up; at -120 px or beyond the feed goes
                    // forward, for example a total of -130 targets selectedIndex + 1.
                    if (totalY <= -120f) {
                        handled.element = true
                        // On an empty list lastIndex is -1, so with selectedIndex 0 the check
                        // fails and the load branch is tried instead.
                        val lastIndex = stateHolder.value.items.lastIndex
                        if (stateHolder.value.selectedIndex < lastIndex) {
                            // The target index is computed inside the coroutine, from the state as
                            // it is when the coroutine runs.
                            scope.launch {
                                animateCoverFade(
                                    viewModel, animatable, visible as MutableState<Boolean>, stateHolder,
                                    pendingUrls as HashSet<String>, context, direction, indexState, retryCount, errorCount,
                                    hintVisible as MutableState<Boolean>, mirror as MutableState<Boolean>,
                                    stateHolder.value.selectedIndex + 1, 1
                                )
                            }
                        } else if (!stateHolder.value.isLoading && !stateHolder.value.ended) {
                            // At the last item: remember the count and ask for more
                            val size = stateHolder.value.items.size
                            // Flags a pending forward step and records the item count as it was
                            // before loadNextPage runs.
                            pendingAdvance.intValue = 1
                            (loadedCount as MutableState<Int>).value = size
                            // No load is asked for while one is running or after the feed has
                            // ended, yet handled stays set, so this drag does nothing more.
                            viewModel.loadNextPage()
                        }
                    } else if (totalY >= 120f) {
                        // Mirror of the upward case: +120 px or more targets selectedIndex - 1
                        // with direction -1, and at index 0 the drag is only marked handled.
                        handled.element = true
                        if (stateHolder.value.selectedIndex > 0) {
                            scope.launch {
                                animateCoverFade(
                                    viewModel, animatable, visible as MutableState<Boolean>, stateHolder,
                                    pendingUrls as HashSet<String>, context, direction, indexState, retryCount, errorCount,
                                    hintVisible as MutableState<Boolean>, mirror as MutableState<Boolean>,
                                    stateHolder.value.selectedIndex - 1, -1
                                )
                            }
                        }
                    }
                }
                Unit
            }
            1 -> {
                // Fields are cast back to their seek meanings here, and the local names follow the
                // seek constructor's parameters.
                val steps = locked as Ref.IntRef
                val player = dragY as ExoPlayer
                val lastSeekKeyAt = viewModel as MutableLongState
                val seekStepMs = stateHolder as MutableLongState
                val scope = this.scope as CoroutineScope
                val overlayVisible = animatable as MutableState<Boolean>
                val coverBusy = pendingUrls as MutableState<Boolean>
                val hintText = context as MutableState<String>
                val hintSeconds = this.seekPosition as MutableLongState
                val hintLabel = this.seekBase as MutableState<Boolean>
                val dragging = this.mirror as MutableState<Boolean>
                val dragOffset = this.loadedCount as MutableState<Float>
                val hintTick = this.hintType as MutableLongState
                val hintPauseIcon = visible as MutableState<Boolean>
                val hintVisible = this.hintVisible as MutableState<Boolean>
                // In the seek mode, p2 is the horizontal drag delta as a Float, and p1 is not
                // read.
                val dragAmount = p2 as Float
                // A set handled flag starts a new gesture: distance and step count return to zero
                // and the flag clears before this delta is added.
                if (handled.element) {
                    dragX.element = 0f
                    steps.element = 0
                    handled.element = false
                }
                dragX.element += dragAmount
                // Every 60px is one 5 s step; steps in the same direction within 650 ms add up
                while (dragX.element > 60f) {
                    // Uptime drives the 650 ms window, so changes to the wall clock do not affect
                    // it.
                    val uptimeMillis = SystemClock.uptimeMillis()
                    // For example, three rightward steps each within 650 ms of the last give
                    // seekStepMs 5000, 10000 and then 15000. A pause, or a step the other way,
                    // restarts at 5000.
                    if (direction.intValue == 1 && uptimeMillis - lastSeekKeyAt.longValue <= 650L && steps.element > 0) {
                        seekStepMs.longValue = seekStepMs.longValue + 5000L
                    } else {
                        direction.intValue = 1
                        seekStepMs.longValue = 5000L
                    }
                    lastSeekKeyAt.longValue = uptimeMillis
                    // The counter grows on every step in either direction, so after a reversal
                    // steps > 1 is still true.
                    steps.element++
                    if (hintPauseIcon.value) {
                        // A showing pause-icon hint is hidden before the seek hint is shown.
                        hintVisible.value = false
                    }
                    onSeekGesture(scope, dragging, dragOffset, player, hintVisible, overlayVisible, coverBusy)
                    // The player always moves 5 s per step. seekStepMs only feeds the label, in
                    // whole seconds (15000 shows 15).
                    seekBy(player, 5000L)
                    // Passes direction 1, the label in whole seconds, and whether this is not the
                    // first step of the gesture.
                    showSeekHint(
                        hintPauseIcon, hintText, indexState, hintSeconds, hintLabel, hintVisible, hintTick,
                        1, seekStepMs.longValue / 1000, steps.element > 1
                    )
                    // Taking off one step instead of zeroing keeps the remainder, so a 130 px
                    // delta gives two steps and leaves 10 px; exactly 60 px does not step, as the
                    // test is strict.
                    dragX.element -= 60f
                }
                // Leftward loop with the same rules, using direction -1 and a -5000 ms seek.
                while (dragX.element < -60f) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    if (direction.intValue == -1 && uptimeMillis - lastSeekKeyAt.longValue <= 650L && steps.element > 0) {
                        seekStepMs.longValue = seekStepMs.longValue + 5000L
                    } else {
                        direction.intValue = -1
                        seekStepMs.longValue = 5000L
                    }
                    lastSeekKeyAt.longValue = uptimeMillis
                    steps.element++
                    if (hintPauseIcon.value) {
                        hintVisible.value = false
                    }
                    onSeekGesture(scope, dragging, dragOffset, player, hintVisible, overlayVisible, coverBusy)
                    seekBy(player, -5000L)
                    showSeekHint(
                        hintPauseIcon, hintText, indexState, hintSeconds, hintLabel, hintVisible, hintTick,
                        -1, seekStepMs.longValue / 1000, steps.element > 1
                    )
                    // Adding 60 back keeps the leftover, for example -70 px gives one step and
                    // leaves -10 px.
                    dragX.element += 60f
                }
                Unit
            }
            else -> Unit
        }
    }
}
