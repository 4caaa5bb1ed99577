package app.player2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.player.ShortVideoFeedViewModel
import app.player.UiState
import kotlinx.coroutines.Job

/**
 * 按方向步进选中项，并执行封面切换动画
 */
suspend fun seekStep(
    direction: Int,
    uiState: State<UiState>,
    vm: ShortVideoFeedViewModel,
    coverAlpha: Animatable<Float, AnimationVector1D>,
    coverTransitionInProgress: MutableState<Boolean>,
    coverJobs: HashSet<Job>,
    context: Context,
    lastDirection: MutableIntState,
    lastStepSize: MutableIntState,
    lastStepTime: MutableIntState,
    cumulativeSteps: MutableIntState,
    pendingStep: MutableState<Int>,
    seekStep: MutableState<Int>
) {
    val currentIndex = uiState.value.selectedIndex
    // direction is added as-is, so nextIndex can fall below 0 or past the last item. No range
    // check happens here; the index goes to animateCoverFade unchanged.
    val nextIndex = currentIndex + direction

    // The step-tracking states are passed through untouched, so all step bookkeeping happens
    // inside animateCoverFade.
    animateCoverFade(
        vm, coverAlpha, coverTransitionInProgress, uiState, coverJobs, context,
        lastDirection, lastStepSize, lastStepTime, cumulativeSteps,
        pendingStep, seekStep,
        nextIndex, direction
    )
}
