/*
 * Builds the Vod screen in Compose for VodComposeActivity. An instance of kind 0 only applies
 * TvTheme and nests a kind-1 instance inside it; any other kind draws the screen itself, a
 * full-size box with a dark vertical gradient that fades in and hosts VodRootScreen. The box
 * fetches the screen's view model, gives it back to the activity and lets its error flow drive a
 * side-effect coroutine.
 */
package app.player2

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import app.compose.thunks.ThemeValues.TvTheme
import app.player.VodHomeViewModel
import app.update.UiSideEffectCoroutine
import app.vod.ui.VodRootScreen
import com.cylalix.me.ui.activity.VodComposeActivity

/**
 * 点播页面的 Compose 内容：0 为主题外壳，其余为页面本身。
 */
class VodComposeContent(
    private val activity: VodComposeActivity,
    private val kind: Int,
) {
    @Composable
    fun Content(): Unit = when (kind) {
        0 -> TvTheme { VodComposeContent(activity, 1).Content() }
        else -> {
            // remember keeps the same Animatable across recompositions, so the fade runs only when
            // this content enters composition, not on every recomposition.
            val contentAlpha = remember { Animatable(0f) }
            LaunchedEffect(Unit) {
                contentAlpha.snapTo(0f)
                contentAlpha.animateTo(
                    targetValue = 1f,
                    animationSpec = androidx.compose.animation.core.tween(300) // 300ms fade in
                )
            }

            // The background modifier comes before alpha, so the gradient is drawn outside the
            // alpha layer and shows at once; only the content inside the box fades in.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFF232323.toInt()),
                                Color(0xFF313131.toInt()),
                                Color(0xFF424242.toInt())
                            )
                        )
                    )
                    .alpha(contentAlpha.value),
                contentAlignment = Alignment.TopStart
            ) {
                // This runs on each recomposition of the box and assigns to the activity the view
                // model that viewModel() scopes to the current ViewModelStoreOwner.
                val vm = viewModel<VodHomeViewModel>().also { activity.viewModel = it }
                val errorState = vm.errorFlow.collectAsState()
                // A new error cancels the running side-effect coroutine and starts another with
                // the new state.
                LaunchedEffect(errorState.value) {
                    UiSideEffectCoroutine(4, activity, vm, errorState).run()
                }
                // Requests to open a detail go to activity.onItemSelected, and the exit request is
                // handled by a kind-0 VodActivityAction bound to the same activity.
                VodRootScreen(
                    rootLayout = activity.rootLayout,
                    viewModel = vm,
                    onOpenDetail = { activity.onItemSelected(it) },
                    onExitRequest = VodActivityAction(activity, 0)
                )
            }
        }
    }
}
