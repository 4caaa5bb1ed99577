/*
 * Wraps one call to animateCoverFade as a suspend function taking a CoroutineScope, so it can be
 * launched wherever such a block is expected. Every captured holder is passed through by
 * reference, so the focus, tab, sync and cover states and the visitedPages set that
 * animateCoverFade works on are the same objects the caller holds, and any writes made there are
 * seen by the caller.
 */
package app.player2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.player.ShortVideoFeedViewModel
import kotlinx.coroutines.CoroutineScope
import java.util.HashSet

class EpisodeComposables(
    private val startPage: Int,
    private val viewModel: ShortVideoFeedViewModel,
    private val animatable: Animatable<Float, *>,
    private val visibleState: MutableState<Boolean>,
    private val coverState: State<Float>,
    private val visitedPages: HashSet<Int>,
    private val context: Context,
    private val focusedEpisodeIndex: MutableIntState,
    private val selectedTabIndex: MutableIntState,
    private val pendingEpisodeFocusIndex: MutableIntState,
    private val fallbackEpisodeFocusIndex: MutableIntState,
    private val pendingSyncFocus: MutableState<Boolean>,
    private val forceTabFocusSync: MutableState<Boolean>,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        animateCoverFade(
            viewModel = viewModel,
            animatable = animatable,
            coverVisible = visibleState,
            coverAlpha = coverState,
            visitedPages = visitedPages,
            context = context,
            focusedEpisodeIndex = focusedEpisodeIndex,
            selectedTabIndex = selectedTabIndex,
            pendingEpisodeFocusIndex = pendingEpisodeFocusIndex,
            fallbackEpisodeFocusIndex = fallbackEpisodeFocusIndex,
            pendingSyncFocus = pendingSyncFocus,
            forceTabFocusSync = forceTabFocusSync,
            page = startPage,
            direction = if (kind == 0) 1 else -1,
        )
    }
}
