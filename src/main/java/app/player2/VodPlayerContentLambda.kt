/*
 * Builds the video-on-demand player screen as a Compose UI for the given activity, optionally
 * wrapped in the TV theme. Screen keeps the per-episode state in remembered holders and passes the
 * holders themselves to EpisodePlaybackLoader, showPlaybackError and selectEpisode, so they can
 * write results back. Changing the current episode id reruns the loader, and changing the error
 * message reruns the error handler. While an episode is resolving and has no URL, three staggered
 * pulsing dots show. Once a URL exists, VodPlayerScreen is mounted, and its play-outcome callback
 * either records the episode as playable or raises an error that feeds back into the error effect.
 */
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
import androidx.media3.exoplayer.ExoPlayer
import app.compose.thunks.ThemeValues
import app.desktop.remote.WatchHistoryRepository
import com.cylalix.me.ui.activity.VodPlayerComposeActivity

/**
 * Content is the only public entry point; kind decides whether the theme wrapper is added before
 * the screen is composed.
 */
class VodPlayerContentLambda(
    val activity: VodPlayerComposeActivity,
    val kind: Int,
) {

    @Composable
    fun Content() {
        when (kind) {
            // Kind 0 wraps the screen in the TV theme and re-enters with kind 1, so the screen always
            // composes inside that theme; any other kind renders the screen directly.
            0 -> ThemeValues.TvTheme { VodPlayerContentLambda(activity, 1).Content() }
            else -> Screen()
        }
    }

    @Composable
    private fun Screen() {
        val alpha = remember { Animatable(0f) }
        // The effect is keyed on Unit, so the fade from 0 to 1 over 350 ms runs once on first
        // composition. It is not repeated when the episode changes, and the outer Box applies it
        // to everything inside.
        LaunchedEffect(Unit) { alpha.animateTo(1f, tween(350)) }

        // The repository is created once and also serves as a remember key for the loader and the
        // episode selector.
        val watchHistory = remember { WatchHistoryRepository(activity) }
        // The screen starts from the activity's episode. Writing a new id here relaunches the
        // loader effect keyed on this value.
        val currentEpisodeId = remember { mutableStateOf(activity.playId) }
        val currentEpisodeTitle = remember { mutableStateOf(activity.playTitle) }
        // The last episode that played; blank until one has.
        val historySaveEpisodeId = remember { mutableStateOf("") }
        val resumePositionMs = remember { mutableLongStateOf(0L) }
        // A blank value means there is no URL; the Box below chooses between the dots, nothing, or
        // the player on this.
        val playbackUrl = remember { mutableStateOf("") }
        val webHeaders = remember { mutableStateOf(emptyMap<String, String>()) }
        // This starts as true so the dots show before the first load has finished.
        val isResolving = remember { mutableStateOf(true) }
        val recordHistory = remember { mutableStateOf(false) }
        // A null value means no error; any new non-null message starts the error effect.
        val playbackLoadError = remember { mutableStateOf<String?>(null) }

        // The loader receives the holders rather than their values, so one remembered instance
        // reads the latest episode id and publishes the URL, headers, resume position and flags.
        val episodeLoader = remember(activity, watchHistory) {
            EpisodePlaybackLoader(
                activity,
                watchHistory,
                currentEpisodeId,
                isResolving,
                playbackLoadError,
                playbackUrl,
                recordHistory,
                resumePositionMs,
                webHeaders,
            )
        }
        // Changing the id cancels any load still running and starts a fresh run for the new
        // episode.
        LaunchedEffect(currentEpisodeId.value) { episodeLoader.run() }

        // This reruns whenever the message changes, including back to null. Assigning the same
        // message again while it is still set does not restart it.
        LaunchedEffect(playbackLoadError.value) {
            showPlaybackError(
                activity,
                playbackLoadError,
                playbackUrl,
                historySaveEpisodeId,
                currentEpisodeId,
                currentEpisodeTitle,
            )
        }

        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black).alpha(alpha.value),
            contentAlignment = Alignment.TopStart,
        ) {
            // With isResolving true and url "", the dots show. With isResolving true and a URL
            // already set, the player stays mounted instead.
            val showResolvingUi = isResolving.value && playbackUrl.value.isBlank()
            if (showResolvingUi) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    val dimens = ThemeValues.LocalTvDimensions.current
                    // Dots are sized from the theme's dimensions: each is 0.45 of the small icon
                    // size, spaced by 0.6 of the small padding.
                    val dotSize = dimens.iconSmall * 0.45f
                    val gap = dimens.paddingSmall * 0.6f
                    val transition = rememberInfiniteTransition(label = "player_resolving")
                    // Each dot rises from 0.3 to 1 alpha over 600 ms, then reverses, so one full
                    // pulse takes 1200 ms.
                    val durationMs = 600
                    val a0 by transition.animateFloat(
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
                    // A 200 ms offset staggers the dots: the first peaks at 600 ms, this one at
                    // 800 ms and the last at 1000 ms.
                    val a1 by transition.animateFloat(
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
                    val a2 by transition.animateFloat(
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
                            // A corner radius of half the size turns each square box into a
                            // circle.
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
                // The player is mounted only when the URL is non-blank. Clearing the URL unmounts
                // it.
                VodPlayerScreen(
                    currentEpisodeTitle.value,
                    activity.vodId,
                    currentEpisodeId.value,
                    remember(watchHistory, activity) {
                        // The selector gets the id and title holders, so choosing an episode
                        // updates both and triggers a new load.
                        selectEpisode(watchHistory, activity, currentEpisodeId, currentEpisodeTitle)
                    },
                    playbackUrl.value,
                    webHeaders.value,
                    recordHistory.value,
                    resumePositionMs.longValue,
                    remember(activity) { PlayerControlAction(activity, 1) },
                    remember(activity) { PlayerControlAction(activity, 2) },
                    remember(activity) { PlayerControlAction(activity, 3) },
                    remember(activity) { { player: ExoPlayer -> playWithHeaders(player, playbackUrl.value, webHeaders.value) } },
                    remember(activity) { PlayerControlAction(activity, 4) },
                    remember(activity) { PlayerControlAction(activity, 0) },
                    remember(activity) { { position: Long -> activity.player?.seekTo(position); Unit } },
                    { played ->
                        // A playing episode becomes the one to fall back to; when retries run out
                        // the error handler goes back to it, or leaves if none ever played.
                        if (played) {
                            historySaveEpisodeId.value = currentEpisodeId.value
                        } else {
                            // Before any episode has played, the URL is cleared. Once resolving
                            // has ended, the Box then shows nothing instead of the failed player.
                            if (historySaveEpisodeId.value.isBlank()) playbackUrl.value = ""
                            // Setting the message starts the error effect, which receives the
                            // holders for the URL, the last played episode, and the current id and
                            // title.
                            playbackLoadError.value = "播放失败"
                        }
                    },
                )
            }
        }
    }
}
