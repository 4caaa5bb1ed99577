/*
 * Computes the neighbour of the selected item in the given direction. It hands that index, the
 * direction and all the passed state to animateCoverFade, which performs the switch.
 */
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
    coverCache: HashSet<Job>,
    context: Context,
    skipCount: MutableIntState,
    playedCount: MutableIntState,
    retryCount: MutableIntState,
    errorCount: MutableIntState,
    firstFrameRendered: MutableState<Int>,
    ended: MutableState<Int>
) {
    // The index is read from uiState at the moment of the call.
    val currentIndex = uiState.value.selectedIndex
    // The sum is passed on as it is; for example, selected index 3 with direction -1 gives 2.
    val nextIndex = currentIndex + direction

    // The per-item counters and flags are passed through untouched, so all their resets happen
    // inside animateCoverFade.
    animateCoverFade(
        vm, coverAlpha, coverTransitionInProgress, uiState, coverCache, context,
        skipCount, playedCount, retryCount, errorCount,
        firstFrameRendered, ended,
        nextIndex, direction
    )
}
