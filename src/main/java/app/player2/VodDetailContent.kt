/*
 * Shows the VOD detail screen for one id inside the TV theme, fading the content in over 400 ms on
 * a dark radial gradient. A VodDetailViewModel supplies the detail state, a pending play request
 * and a play error as flows. The screen's pick and next-episode callbacks go to the view model,
 * and its back callback goes to the activity's finish. Side effects follow the composition: a
 * lifecycle observer on the parent activity, a load keyed on id, and an effect that passes play
 * requests and errors to vodDetailPlayEffect.
 */
package app.player2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import app.player.VodDetailViewModel
import app.compose.thunks.ThemeValues.TvTheme
import app.vod.ui.VodDetailScreen
import com.cylalix.me.ui.activity.VodDetailComposeActivity

@Composable
fun VodDetailContent(parent: VodDetailComposeActivity, id: String) {
    TvTheme {
        // The Animatable is remembered, so its alpha survives recomposition. The LaunchedEffect
        // keyed on Unit runs the fade once each time this content enters composition.
        val contentAlpha = remember { Animatable(0f) }
        LaunchedEffect(Unit) {
            contentAlpha.animateTo(1f, animationSpec = tween(400))
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Color(0xFF313131),
                            Color(0xFF232323),
                            Color(0xFF121212)
                        ),
                        radius = 1200f
                    )
                )
                .alpha(contentAlpha.value),
            contentAlignment = Alignment.TopStart
        ) {
            // viewModel() without a key returns the instance scoped to the nearest
            // ViewModelStoreOwner, so recomposition reuses the same view model.
            val vodVm: VodDetailViewModel = viewModel()
            val playRequest by vodVm.pendingPlayRequest.collectAsState()
            val playError by vodVm.playError.collectAsState()
            // The resume episode is read again each time the screen comes back, e.g. from the
            // player.
            DisposableEffect(vodVm) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) vodVm.refreshResumeEpisode()
                }
                parent.lifecycle.addObserver(observer)
                // Removing the observer on dispose, or when vodVm changes, keeps observers from
                // piling up on the activity lifecycle.
                onDispose { parent.lifecycle.removeObserver(observer) }
            }
            // Keyed on id, so only a new id triggers loadIfNew again.
            LaunchedEffect(id) { vodVm.loadIfNew(id) }
            // Runs whenever the play request or the error changes; each is cleared once handled.
            LaunchedEffect(playRequest, playError) {
                vodDetailPlayEffect(parent, vodVm, playRequest, playError)
            }
            val detailState by vodVm.uiState.collectAsState()
            VodDetailScreen(
                detailState, vodVm::pick,
                vodVm::loadNextEpisodes,
                parent::finish
            )
        }
    }
}
