package app.player2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.compose.thunks.ThemeValues
import app.desktop.remote.WatchHistoryRepository
import com.cylalix.me.ui.activity.VodPlayerComposeActivity

class VodPlayerContentLambda(
    val activity: VodPlayerComposeActivity,
    val kind: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        when (kind) {
            // Kind 0 wraps the screen in the TV theme and re-enters with kind 1, so Content always
            // composes inside that theme; any other kind renders Content directly.
            0 -> ThemeValues.TvTheme { VodPlayerContentLambda(activity, 1).invoke() }
            else -> Content()
        }
    }

    @Composable
    private fun Content() {
        // The whole screen starts fully transparent and fades in once, since the effect key never
        // changes.
        val alpha = remember { Animatable(0f) }
        LaunchedEffect(Unit) { FadeInCoroutine(alpha).invoke() }

        val watchHistory = remember { WatchHistoryRepository(activity) }
        val currentEpisodeId = remember { mutableStateOf(activity.playId) }
        val currentEpisodeTitle = remember { mutableStateOf(activity.playTitle) }
        // This starts equal to the opening episode but is kept apart from currentEpisodeId.
        val historySaveEpisodeId = remember { mutableStateOf(activity.playId) }
        // Playback starts from 0 until the loader supplies a saved position.
        val resumePositionMs = remember { mutableLongStateOf(0L) }
        val playbackUrl = remember { mutableStateOf("") }
        val webHeaders = remember { mutableStateOf(emptyMap<String, String>()) }
        val isResolving = remember { mutableStateOf(true) }
        val isFullscreen = remember { mutableStateOf(false) }
        // Null means no error; a non-null value triggers the error effect.
        val playbackLoadError = remember { mutableStateOf<String?>(null) }

        // The loader gets the state holders rather than their values, so it writes URL, headers,
        // resume position and error straight into this screen's state.
        val episodeLoader = remember(activity, watchHistory) {
            EpisodePlaybackLoader(
                activity,
                watchHistory,
                currentEpisodeId,
                isResolving,
                playbackLoadError,
                playbackUrl,
                isFullscreen,
                historySaveEpisodeId,
                resumePositionMs,
                webHeaders,
            )
        }
        // The loader is the effect body, keyed on the episode id: choosing another episode cancels
        // the running load and starts a new one.
        LaunchedEffect(currentEpisodeId.value, episodeLoader)

        val errToast =
            remember(activity) {
                ErrorToastSuspend(
                    activity,
                    playbackLoadError,
                    playbackUrl,
                    historySaveEpisodeId,
                    currentEpisodeId,
                    currentEpisodeTitle,
                )
            }
        // The error handler reruns whenever the error value changes, including when it goes back
        // to null.
        LaunchedEffect(playbackLoadError.value, errToast)

        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black).alpha(alpha.value),
            contentAlignment = Alignment.TopStart,
        ) {
            // Dots show only while resolving with no URL yet; once a URL is set the player mounts
            // even if resolving is still true.
            val showResolvingUi = isResolving.value && playbackUrl.value.isBlank()
            if (showResolvingUi) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    val tt = ThemeValues.localTypography.current
                    // Sizes scale with the theme, e.g. an iconSmall of 24 gives a 10.8 dp dot.
                    val dotSize = (tt.iconSmall * 0.45f).dp
                    val gap = (tt.paddingSmall * 0.6f).dp
                    val inf = rememberInfiniteTransition(label = "player_resolving")
                    val durationMs = 600
                    // Each dot fades from 0.3 to 1 over 600 ms, then back, so one cycle takes 1200
                    // ms.
                    val a0 by inf.animateFloat(
                        initialValue = 0.3f,
                        targetValue = 1f,
                        animationSpec =
                            infiniteRepeatable(
                                animation = tween(durationMs),
                                repeatMode = RepeatMode.Reverse,
                                initialStartOffset = StartOffset(0),
                            ),
                        label = "player_resolving_a0",
                    )
                    // Starting 200 ms after the first dot, and the third 400 ms after, makes the
                    // brightness travel left to right.
                    val a1 by inf.animateFloat(
                        initialValue = 0.3f,
                        targetValue = 1f,
                        animationSpec =
                            infiniteRepeatable(
                                animation = tween(durationMs),
                                repeatMode = RepeatMode.Reverse,
                                initialStartOffset = StartOffset(200),
                            ),
                        label = "player_resolving_a1",
                    )
                    val a2 by inf.animateFloat(
                        initialValue = 0.3f,
                        targetValue = 1f,
                        animationSpec =
                            infiniteRepeatable(
                                animation = tween(durationMs),
                                repeatMode = RepeatMode.Reverse,
                                initialStartOffset = StartOffset(400),
                            ),
                        label = "player_resolving_a2",
                    )
                    val dotColor = Color(0xFFF5A623)
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(gap),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A corner radius of half the size turns each square into a circle.
                            Box(
                                Modifier.size(dotSize).clip(RoundedCornerShape(dotSize / 2)).background(dotColor.copy(alpha = a0)),
                            )
                            Box(
                                Modifier.size(dotSize).clip(RoundedCornerShape(dotSize / 2)).background(dotColor.copy(alpha = a1)),
                            )
                            Box(
                                Modifier.size(dotSize).clip(RoundedCornerShape(dotSize / 2)).background(dotColor.copy(alpha = a2)),
                            )
                        }
                    }
                }
            } else if (playbackUrl.value.isBlank()) {
                // 播放地址为空时不显示占位，也不挂载播放器
            } else {
                // The player is only composed with a non-blank URL, so it never sees an empty
                // address.
                VodPlayerScreen(
                    episodeTitle = currentEpisodeTitle.value,
                    dramaId = activity.vodId,
                    episodeId = currentEpisodeId.value,
                    onEpisodeSelected =
                        remember(watchHistory, activity) {
                            androidx.compose.foundation.lazy.layout.m_2(
                                watchHistory,
                                activity,
                                currentEpisodeId,
                                currentEpisodeTitle,
                                6,
                            )
                        },
                    playbackUrl = playbackUrl.value,
                    webHeaders = webHeaders.value,
                    isFullscreen = isFullscreen.value,
                    resumePositionMs = resumePositionMs.longValue,
                    onEpisodeChange =
                        remember(activity) { PlayerControlAction(activity, 1) },
                    onToggleFullscreen =
                        remember(activity) { PlayerControlAction(activity, 2) },
                    onPip =
                        remember(activity) { PlayerControlAction(activity, 3) },
                    onFullscreenChanged =
                        remember(activity) { androidx.compose.foundation.o_2(activity, playbackUrl, webHeaders, 8) },
                    onBackClick =
                        remember(activity) { PlayerControlAction(activity, 4) },
                    onErrorRedirect =
                        remember(activity) { PlayerControlAction(activity, 0) },
                    onPlaybackError =
                        remember(activity) { androidx.compose.foundation.contextmenu.e_2(activity, 22) },
                )
            }
        }
    }
}
