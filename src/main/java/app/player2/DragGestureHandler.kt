/*
 * Adapts three drag setups to Compose's PointerInputEventHandler. The private primary constructor
 * keeps a suspend block on PointerInputScope, and each secondary constructor builds that block
 * from state holders the caller owns. Two constructors install a horizontal drag detector, and one
 * installs a two-axis drag detector for the cover. In each block, Ref holders are created first,
 * and the same instances go to every start, move, end and cancel callback, so a value one callback
 * writes is what the next callback reads.
 */
package app.player2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import app.player.ShortVideoFeedViewModel
import app.player.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

/**
 * 拖拽手势处理器
 * 处理封面拖拽和进度条水平拖拽
 */
class DragGestureHandler private constructor(
    private val handleGestures: suspend PointerInputScope.() -> Unit
) : PointerInputEventHandler {

    /**
     * Runs the stored block whenever Compose starts pointer input for this handler. The block then
     * suspends inside the drag detector, which keeps handling gestures until pointer input is
     * cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        handleGestures()
    }

    /** 水平拖拽（始终处理） */
    constructor(
        dragDirection: MutableIntState,
        dragStartPosition: MutableLongState,
        dragTargetPosition: MutableLongState,
        dragDuration: MutableLongState,
        isDraggingProgress: MutableState<Boolean>,
        isUiLocked: MutableState<Boolean>,
        player: ExoPlayer,
        onSeek: Function1<*, *>,
        previewVisible: MutableState<*>,
        seekPosition: MutableLongState,
        previewText: MutableState<*>,
        previewState: MutableState<*>,
        stepSize: MutableIntState,
        basePosition: MutableLongState,
        indicatorState: MutableState<*>,
        lastSeekTime: MutableLongState
    ) : this({
        // 拖拽回调之间共享的状态
        val dragAmount = kotlin.jvm.internal.b0()
        val dragSteps = kotlin.jvm.internal.c0_2()
        val isFirstDrag = Ref.BooleanRef()
        // BooleanRef starts out false, so the flag is set to true before the detector starts. It
        // is created once per block, not once per gesture, so whatever the callbacks write to it
        // carries over between gestures.
        isFirstDrag.element = true
        // End and cancel get separate callback instances that differ only in their integer
        // argument. This constructor installs the detector without checking isDraggingProgress or
        // isUiLocked, though both are still handed to the move callback.
        detectHorizontalDragGestures(
            onDragEnd = HorizontalDragStopCallback(isFirstDrag, 4),
            onDragCancel = HorizontalDragStopCallback(isFirstDrag, 5),
            onHorizontalDrag = DragMoveCallback(
                isFirstDrag, dragAmount, dragSteps, dragDirection, dragStartPosition, dragTargetPosition,
                dragDuration, isDraggingProgress, isUiLocked, player, onSeek, previewVisible, seekPosition,
                previewText, previewState, stepSize, basePosition, indicatorState, lastSeekTime
            )
        )
    })

    /** 水平拖拽（进度拖拽中或锁定时不处理） */
    constructor(
        isDraggingProgress: MutableState<Boolean>,
        isUiLocked: MutableState<Boolean>,
        player: ExoPlayer,
        dragDirection: MutableIntState,
        dragStartPosition: MutableLongState,
        dragTargetPosition: MutableLongState,
        previewVisible: MutableState<*>,
        previewText: MutableState<*>,
        coroutineScope: CoroutineScope,
        previewState: MutableState<*>,
        progressState: MutableState<*>,
        timeTextState: MutableState<*>,
        stepSize: MutableIntState,
        basePosition: MutableLongState,
        indicatorState: MutableState<*>,
        lastSeekTime: MutableLongState
    ) : this({
        // Both flags are read once, when the block starts. If either is true, the block returns at
        // once and no detector is installed, so drags are ignored until Compose restarts pointer
        // input.
        if (!isDraggingProgress.value && !isUiLocked.value) {
            // 拖拽回调之间共享的状态
            val dragAmount = kotlin.jvm.internal.b0()
            val dragSteps = kotlin.jvm.internal.c0_2()
            val isFirstDrag = Ref.BooleanRef()
            isFirstDrag.element = true
            // Apart from the shared holders, this move callback also gets the coroutine scope and
            // the progress and time-text states, which the always-on variant does not take.
            detectHorizontalDragGestures(
                onDragEnd = HorizontalDragStopCallback(isFirstDrag, 0),
                onDragCancel = HorizontalDragStopCallback(isFirstDrag, 1),
                onHorizontalDrag = DragMoveCallback(
                    isFirstDrag, dragAmount, dragSteps, player, dragDirection, dragStartPosition,
                    dragTargetPosition, previewVisible, previewText, coroutineScope, previewState, progressState,
                    isDraggingProgress, isUiLocked, timeTextState, stepSize, basePosition, indicatorState,
                    lastSeekTime
                )
            )
        }
    })

    /** 封面拖拽（进度拖拽中或锁定时不处理） */
    constructor(
        isDraggingProgress: MutableState<Boolean>,
        isUiLocked: MutableState<Boolean>,
        coroutineScope: CoroutineScope,
        vm: ShortVideoFeedViewModel,
        uiState: State<UiState>,
        coverAlpha: Animatable<Float, AnimationVector1D>,
        coverTransitionJobs: HashSet<Job>,
        context: Context,
        lastDirection: MutableIntState,
        lastStepSize: MutableIntState,
        lastStepTime: MutableIntState,
        cumulativeSteps: MutableIntState,
        pendingStep: MutableState<*>,
        seekStep: MutableState<*>,
        dragStep: MutableIntState,
        dragState: MutableState<*>
    ) : this({
        if (!isDraggingProgress.value && !isUiLocked.value) {
            // 拖拽回调之间共享的状态
            val dragX = kotlin.jvm.internal.b0()
            val dragY = kotlin.jvm.internal.b0()
            // directionLocked and stepTriggered keep BooleanRef's default of false, unlike
            // isFirstDrag in the horizontal variants.
            val directionLocked = Ref.BooleanRef()
            val stepTriggered = Ref.BooleanRef()
            // Only this detector also gets an onDragStart callback, built from the same four
            // holders, so start, end, cancel and move all share one set of values.
            detectDragGestures(
                onDragStart = androidx.compose.foundation.lazy.layout.m_2(
                    dragX, dragY, directionLocked, stepTriggered, 5
                ),
                onDragEnd = DragStopCallback(dragX, dragY, directionLocked, stepTriggered, 0),
                onDragCancel = DragStopCallback(dragX, dragY, directionLocked, stepTriggered, 1),
                onDrag = DragMoveCallback(
                    stepTriggered, dragX, dragY, directionLocked, coroutineScope, vm, uiState, coverAlpha,
                    isUiLocked, coverTransitionJobs, context, lastDirection, lastStepSize, lastStepTime,
                    cumulativeSteps, pendingStep, seekStep, dragStep, dragState
                )
            )
        }
    })
}
