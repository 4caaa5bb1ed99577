/*
 * Plays an on-demand video stream with one ExoPlayer inside Compose and layers a buffering
 * indicator, a center seek or pause hint, a progress bar, a title badge and an episode panel over
 * the picture. VodPlayerScreen keeps all of its state in remembered Compose states and hands them
 * to the top-level helpers, which change them: startFrom and retryPlayback restart the stream,
 * showSeekHint and applyPlaybackStatus drive the center hint, and loadEpisodePage fills the paged
 * episode list. A player listener registered once feeds playing, buffering, error and end events
 * back into those states. Effects keyed on the url, on tick counters and on visibility flags then
 * run the timed work: resuming play after a seek, hiding the hint, polling progress and saving
 * history every 15 seconds. Input comes from taps, long presses, horizontal drags and D-pad keys,
 * while the caller's callbacks do the actual pausing, seeking and episode switching.
 */
package app.player2

import android.content.Context
import android.os.SystemClock
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import app.episodes.EpisodePanel
import app.desktop.remote.WatchHistoryRepository
import app.compose.thunks.ThemeValues
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.data.repository.TvRepository
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Schedules one restart of the stream at the player's current position. Calls are dropped while a
 * restart is pending or loading, while hasError is set, once five retries have run, or within 1200
 * ms of the last accepted call. For example, an accepted call at uptime 1000 blocks calls until
 * 2200, and a call at 2300 is accepted and cancels the job still waiting from the first.
 */
fun retryPlayback(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    pending: MutableState<Boolean>,
    hasError: MutableState<Boolean>,
    retryCount: MutableIntState,
    retryTime: MutableLongState,
    retryJob: MutableState<Job?>,
    startFrom: (Long) -> Unit,
    player: ExoPlayer,
    immediate: Boolean
) {
    if (pending.value || loading.value || hasError.value || retryCount.intValue >= 5) return
    val now = SystemClock.uptimeMillis()
    if (now - retryTime.longValue < 1200) return
    retryTime.longValue = now
    // At most one retry job is alive, so a newer accepted call replaces a retry that is still
    // waiting.
    retryJob.value?.cancel()
    retryJob.value = scope.launch {
        // An immediate retry waits 150 ms. Otherwise it waits 1200 ms, so the restarted attempt's
        // own error comes after the 1200 ms window and is retried in turn.
        val waited = if (immediate) 150L else 1200L
        delay(waited)
        // The guard is checked again after the wait because other code may have set the flags or
        // spent the budget during the delay.
        withContext(Dispatchers.Main) {
            if (pending.value || loading.value || hasError.value || retryCount.intValue >= 5) {
                return@withContext
            }
            player.stop()
            // If retryJob is cancelled during this pause, for example by a new url or by disposal,
            // none of the flags below change.
            delay(250L)
            hasError.value = false
            loading.value = true
            retryCount.intValue += 1
            pending.value = true
            // startFrom clears the pending or loading flag again and hands the player to playFrom,
            // and the position is reapplied at the next READY.
            startFrom(player.currentPosition.coerceAtLeast(0L))
        }
    }
}

/**
 * Restarts at a given position with play-when-ready on. Unlike retryPlayback it has no guard, wait
 * or throttle, and it counts attempts in a long state.
 */
fun resumePlayback(
    player: ExoPlayer,
    startFrom: (Long) -> Unit,
    loading: MutableState<Boolean>,
    retryCount: MutableLongState,
    hasError: MutableState<Boolean>,
    currentPosition: Long
) {
    loading.value = true
    retryCount.longValue += 1
    hasError.value = false
    player.playWhenReady = true
    startFrom(currentPosition)
}

/**
 * Writes a status text and resets the seek parts of the hint. The boolean is set only when the
 * text equals the one label compared here. The last two writes show the hint and bump its tick. In
 * the screen's call these slots are hintVisible and hintTick, which restarts the 1200 ms hide
 * timer.
 */
fun applyPlaybackStatus(
    statusText: MutableState<String>,
    paused: MutableState<Boolean>,
    selectedButton: MutableIntState,
    fineProgress: MutableLongState,
    seekHintShown: MutableState<Boolean>,
    completed: MutableState<Boolean>,
    lastTick: MutableLongState,
    text: String
) {
    statusText.value = text
    paused.value = text == "暂停"
    selectedButton.intValue = 0
    fineProgress.longValue = 0L
    seekHintShown.value = false
    completed.value = true
    lastTick.longValue += 1
}

fun toggleOverlay(
    toggleControllerVisibility: () -> Unit,
    showControls: MutableState<Boolean>,
    showEpisodePanel: MutableState<Boolean>,
    seekHintShown: MutableState<Boolean>
) {
    // The branch depends on the first flag's value before the toggle callback runs, so it records
    // the state the toggle is leaving.
    if (showControls.value) {
        showEpisodePanel.value = false
        seekHintShown.value = true
    } else {
        seekHintShown.value = false
    }
    toggleControllerVisibility()
}

/**
 * Formats milliseconds as M:SS-style text, dropping sub-second parts. For example, 65_000 gives
 * "01:05" and 3_725_000 gives 3725 s, that is 1 h, 2 min and 5 s, shown as "1:02:05". Hours are
 * not padded and have no upper bound. Zero or negative input gives "00:00".
 */
fun formatDuration(ms: Long): String {
    if (ms <= 0L) return "00:00"
    val totalSeconds = ms / 1000L
    val seconds = (totalSeconds % 60L).toInt()
    val minutes = ((totalSeconds / 60L) % 60L).toInt()
    val hours = (totalSeconds / 3600L).toInt()
    return if (hours > 0) {
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }
}

/**
 * Builds the full player screen. The player is created once per composition of this screen and is
 * reused when url, episode or vodId change; only the stream is restarted. The screen owns the
 * player and releases it when the screen leaves composition. Episode lists come from TvRepository
 * and watch progress goes to WatchHistoryRepository, both created once from the current context.
 */
@Composable
fun VodPlayerScreen(
    title: String,
    vodId: String,
    episodeId: String,
    onEpisodeSelected: (VodEpisode) -> Unit,
    url: String,
    headers: Map<String, String>,
    recordHistory: Boolean,
    startPositionMs: Long,
    onExit: () -> Unit,
    onTogglePlayback: () -> Unit,
    createPlayer: () -> ExoPlayer,
    playFrom: (ExoPlayer) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onPlaybackStatus: (Boolean) -> Unit
) {
    val context = LocalContext.current
    val dimens = ThemeValues.LocalTvDimensions.current
    val density = LocalDensity.current
    val historyStore = remember { WatchHistoryRepository(context) }
    // Created once and never recreated, so every effect and the listener below work on the same
    // instance until onDispose releases it.
    val player = remember { createPlayer() }
    val rootFocusRequester = remember { FocusRequester() }
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    val positionText = remember { mutableStateOf("00:00") }
    val durationText = remember { mutableStateOf("00:00") }
    // Updated by onSizeChanged on the root box. Until the first layout it is 0, and the panel
    // height is then left uncapped (Dp.Infinity).
    val containerHeightPx = remember { mutableIntStateOf(0) }
    // The episode panel may take at most 56% of the screen height.
    val panelMaxHeight = remember(containerHeightPx.intValue, density) {
        if (containerHeightPx.intValue > 0) {
            with(density) { containerHeightPx.intValue.toDp() } * 0.56f
        } else {
            Dp.Infinity
        }
    }
    val showEpisodes = remember { mutableStateOf(false) }
    val panelFocusRequester = remember { FocusRequester() }
    val currentEpisodeFocusRequester = remember { FocusRequester() }
    val repository = remember { TvRepository(context) }
    val scope = rememberCoroutineScope()
    // These states are keyed on vodId, so a new title starts with an empty cache, page -1 and a
    // fresh token. A fetch still running for the old title captured the old state objects and
    // writes only into them.
    val episodePages = remember(vodId) { mutableStateMapOf<Int, List<VodEpisode>>() }
    val episodes = remember(vodId) { mutableStateOf<List<VodEpisode>>(emptyList()) }
    val episodesLoading = remember(vodId) { mutableStateOf(false) }
    // Holds the highest loaded page minus one. The initial -1 means no page has loaded yet.
    val loadedPage = remember(vodId) { mutableIntStateOf(-1) }
    // Incremented for each network request so that a reply is applied only if no later request has
    // been started.
    val episodeRequestToken = remember(vodId) { mutableLongStateOf(0L) }
    val episodesEndReached = remember(vodId) { mutableStateOf(false) }
    val hintVisible = remember { mutableStateOf(false) }
    val hintText = remember { mutableStateOf("") }
    val hintPauseIcon = remember { mutableStateOf(false) }
    val hintTick = remember { mutableLongStateOf(0L) }
    // 0 means no seek arrow; 1 means forward and -1 means backward. Both showSeekHint and
    // applyPlaybackStatus write it.
    val seekDirection = remember { mutableIntStateOf(0) }
    val seekSeconds = remember { mutableLongStateOf(0L) }
    val seekLabelShown = remember { mutableStateOf(false) }
    // Counts D-pad presses in the current burst. The seek distance is 10 seconds times this count,
    // measured from seekBasePosition.
    val seekRepeat = remember { mutableIntStateOf(0) }
    val seekBasePosition = remember { mutableLongStateOf(0L) }
    // Uptime of the last left/right key press. A gap of more than 800 ms starts a new burst.
    val lastSeekKeyAt = remember { mutableLongStateOf(0L) }
    // The listener below is registered once and holds these states, so they are not keyed on url:
    // each new stream resets the ended flag, pause and retry budget, and startFrom the resume position.
    val playbackEnded = remember { mutableStateOf(false) }
    val playAfterSeek = remember { mutableStateOf(false) }
    // Bumped for each committed seek. The effect keyed on it resumes play 600 ms after the latest
    // bump.
    val seekCommitTick = remember { mutableLongStateOf(0L) }
    val userPaused = remember { mutableStateOf(false) }
    val retryJob = remember { mutableStateOf<Job?>(null) }
    val retryCount = remember { mutableIntStateOf(0) }
    val lastRetryAt = remember { mutableLongStateOf(0L) }
    val controlsHideAt = remember { mutableLongStateOf(0L) }
    // Seeded from startPositionMs, negatives clamped to 0. startFrom overwrites it on every start.
    val resumePosition = remember { mutableLongStateOf(startPositionMs.coerceAtLeast(0L)) }
    // False until the first READY after a start has applied resumePosition. This keeps later READY
    // states, such as the one after that seek, from seeking again.
    val startApplied = remember { mutableStateOf(false) }
    // Set while a retry restarts the stream; clears as the restart hands the player to playFrom.
    val restarting = remember { mutableStateOf(false) }
    // Starts the stream at a position: the position is applied at the next READY.
    val startFrom: (Long) -> Unit = { position ->
        resumePosition.longValue = position.coerceAtLeast(0L)
        startApplied.value = false
        restarting.value = false
        playFrom(player)
    }
    // Uptime of the last periodic history save. It restarts at 0 for each episode.
    val lastHistorySaveAt = remember(episodeId) { mutableLongStateOf(0L) }
    // The final save on leaving goes under the episode and recording flag current at that time.
    val currentEpisodeId by rememberUpdatedState(episodeId)
    val currentTitle by rememberUpdatedState(title)
    val currentRecordHistory by rememberUpdatedState(recordHistory)
    // The hint fades and scales over 200 ms. It is drawn while its alpha is above 0, so it stays
    // on screen during the fade-out after hintVisible goes false.
    val hintAlpha by animateFloatAsState(
        if (hintVisible.value) 1f else 0f,
        tween(200),
        label = "center_hint_alpha"
    )
    val hintScale by animateFloatAsState(
        if (!hintVisible.value) 0.88f else 1f,
        tween(200),
        label = "center_hint_scale"
    )
    val hasMoreEpisodes = !episodesEndReached.value

    // Runs for every new url, header map or start position. It cancels any waiting retry and
    // resets the ended flag, the pause flag and the five-retry budget before starting the new
    // stream with play-when-ready on.
    LaunchedEffect(url, headers, startPositionMs) {
        retryJob.value?.cancel()
        playbackEnded.value = false
        userPaused.value = false
        retryCount.intValue = 0
        lastRetryAt.longValue = 0L
        player.playWhenReady = true
        startFrom(startPositionMs)
    }

    // While recording is on, saves the position every 15 seconds, but only if the player is
    // actually playing at that moment. A change of episode, url or flag restarts the 15-second
    // count.
    LaunchedEffect(vodId, episodeId, url, recordHistory) {
        if (!recordHistory) return@LaunchedEffect
        while (isActive) {
            delay(15_000L)
            if (player.isPlaying) {
                saveHistory(historyStore, vodId, episodeId, title, player.currentPosition)
                lastHistorySaveAt.longValue = SystemClock.uptimeMillis()
            }
        }
    }

    // Loads page 1 in replace mode for each vodId. The fetch runs in the screen's coroutine scope,
    // so it is not cancelled when this effect restarts.
    LaunchedEffect(vodId) {
        loadEpisodePage(
            vodId, episodePages, scope, episodesLoading, episodesEndReached, episodes, loadedPage,
            episodeRequestToken, repository, 1, false
        )
    }

    // Runs again whenever the panel opens or its content changes, so focus can land on the current
    // episode once its item exists. The 50 ms wait lets the panel compose first. If the
    // current-episode request throws, focus goes to the panel as a whole.
    LaunchedEffect(
        showEpisodes.value,
        vodId,
        episodeId,
        episodes.value.size,
        episodesLoading.value,
        episodesEndReached.value,
        loadedPage.intValue
    ) {
        if (!showEpisodes.value) return@LaunchedEffect
        delay(50L)
        runCatching { currentEpisodeFocusRequester.requestFocus() }
            .onFailure { runCatching { panelFocusRequester.requestFocus() } }
    }

    LaunchedEffect(seekCommitTick.longValue) {
        // The initial 0 means no seek has been committed yet. Each later bump cancels the previous
        // wait, so several quick seeks resume play only once, 600 ms after the last one.
        if (seekCommitTick.longValue == 0L) return@LaunchedEffect
        delay(600L)
        if (playAfterSeek.value) {
            playAfterSeek.value = false
            player.play()
        }
    }

    // playbackEnded is reset for each stream, so exit fires once per stream end.
    LaunchedEffect(playbackEnded.value) {
        if (playbackEnded.value) {
            onExit()
        }
    }

    // The root box must hold focus for onPreviewKeyEvent to receive D-pad keys.
    LaunchedEffect(Unit) {
        rootFocusRequester.requestFocus()
    }

    // The listener is registered once for the screen's lifetime. It reads and writes the
    // remembered states directly, which is why those states are not keyed on url.
    DisposableEffect(Unit) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying.value = playing
                // Starting to play resets the retry budget, so five retries means five failures in
                // a row without playback in between.
                if (playing) {
                    retryCount.intValue = 0
                    onPlaybackStatus(true)
                } else if (userPaused.value) {
                    // Shows the pause hint only after a pause the user asked for. The text matches
                    // the check in applyPlaybackStatus, so hintPauseIcon turns on, seekDirection
                    // and seekSeconds go to 0, the label is hidden, hintVisible goes true, and the
                    // hintTick bump restarts the 1200 ms hide.
                    applyPlaybackStatus(
                        hintText, hintPauseIcon, seekDirection, seekSeconds, seekLabelShown, hintVisible,
                        hintTick, "暂停"
                    )
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                isBuffering.value = playbackState == Player.STATE_BUFFERING
                // This applies the resume position once per start. For example, startFrom(90_000)
                // clears startApplied, and the first READY seeks to 90 s. The READY that follows
                // that seek is skipped because startApplied is already true.
                if (playbackState == Player.STATE_READY && !startApplied.value) {
                    startApplied.value = true
                    if (resumePosition.longValue > 0L) {
                        player.seekTo(resumePosition.longValue)
                    }
                }
                if (playbackState == Player.STATE_ENDED) {
                    playbackEnded.value = true
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Errors take the non-immediate path, with a 1200 ms wait; once five retries have
                // run, the failure is reported.
                if (retryCount.intValue >= 5) {
                    onPlaybackStatus(false)
                } else {
                    // Here restarting fills both the pending and the loading slots, and
                    // playbackEnded fills the error slot. So a retry is skipped while a restart is
                    // already under way or after the stream has ended.
                    retryPlayback(
                        scope, restarting, restarting, playbackEnded, retryCount, lastRetryAt, retryJob,
                        startFrom, player, false
                    )
                }
            }
        }
        player.addListener(listener)
        // The listener is removed first so that release triggers no callbacks into the states. The
        // final save reads the position before release, using the latest episode, title and flag
        // through the updated-state holders.
        onDispose {
            player.removeListener(listener)
            retryJob.value?.cancel()
            if (currentRecordHistory) saveHistory(historyStore, vodId, currentEpisodeId, currentTitle, player.currentPosition)
            player.release()
        }
    }

    // Progress is shown while paused or while a center hint is visible.
    val progressVisible = !(isPlaying.value && !hintVisible.value)

    // Polls every 500 ms while progress is visible. When progressVisible turns false the effect
    // restarts with the new key and the loop does not run. For example, position 30_000 and
    // duration 120_000 give 0.25, "00:30" and "02:00". An unknown duration, which Media3 reports
    // as a negative constant, is clamped to 0 and gives a progress of 0.
    LaunchedEffect(progressVisible) {
        while (progressVisible && isActive) {
            val duration = player.duration.coerceAtLeast(0L)
            val position = player.currentPosition.coerceAtLeast(0L)
            progress.floatValue = if (duration > 0L) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
            positionText.value = formatDuration(position)
            durationText.value = formatDuration(duration)
            delay(500L)
        }
    }

    // Keyed on the player, which never changes, so this fills the progress fields once at first
    // composition.
    LaunchedEffect(player) {
        if (progressVisible) {
            val duration = player.duration.coerceAtLeast(0L)
            val position = player.currentPosition.coerceAtLeast(0L)
            progress.floatValue = if (duration > 0L) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
            positionText.value = formatDuration(position)
            durationText.value = formatDuration(duration)
        }
    }

    // Each hint update bumps hintTick and restarts this timer, so the hint hides 1200 ms after its
    // last update rather than after its first.
    LaunchedEffect(hintTick.longValue) {
        if (!hintVisible.value) return@LaunchedEffect
        delay(1200L)
        hintVisible.value = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { containerHeightPx.intValue = it.height }
            .focusRequester(rootFocusRequester)
            .focusable()
            .pointerInput(Unit) {
                // With isPlaying in the controls slot, a tap while playing cancels any pending
                // resume after a seek and marks the pause as the user's. A tap while paused clears
                // that mark. onTogglePlayback then runs in both cases.
                detectTapGestures(onTap = {
                    toggleOverlay(onTogglePlayback, isPlaying, playAfterSeek, userPaused)
                })
            }
            .pointerInput(showEpisodes.value) {
                // Long press only opens the panel. The key changes with the panel flag, so the
                // detector restarts when the panel opens or closes.
                detectTapGestures(onLongPress = {
                    if (!showEpisodes.value) {
                        showEpisodes.value = true
                    }
                })
            }
            .pointerInput(Unit) {
                // A full-width drag equals 120 seconds, truncated toward zero. For example, 480 px
                // on a 1920 px wide view gives 480 / 1920 × 120 = 30 s. The base position is read
                // once when the drag starts, and only onDragEnd seeks.
                var dragTotal = 0f
                detectHorizontalDragGestures(
                    onDragStart = {
                        dragTotal = 0f
                        seekBasePosition.longValue = player.currentPosition.coerceAtLeast(0L)
                    },
                    onDragEnd = {
                        val deltaSeconds = (dragTotal / size.width.coerceAtLeast(1) * 120f).toLong()
                        if (deltaSeconds != 0L) {
                            val duration = player.duration.coerceAtLeast(0L)
                            val target = (seekBasePosition.longValue + deltaSeconds * 1000L).coerceIn(0L, duration)
                            // Resumes playback 600 ms after the seek unless the user had paused.
                            playAfterSeek.value = !userPaused.value
                            onSeekTo(target)
                            seekCommitTick.longValue += 1
                        }
                    },
                    onHorizontalDrag = { change, dragAmount ->
                        change.consume()
                        dragTotal += dragAmount
                        val deltaSeconds = (dragTotal / size.width.coerceAtLeast(1) * 120f).toLong()
                        showSeekHint(
                            hintPauseIcon, hintText, seekDirection, seekSeconds, seekLabelShown, hintVisible,
                            hintTick, if (deltaSeconds >= 0L) 1 else -1, abs(deltaSeconds), true
                        )
                    }
                )
            }
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    // Key-up and other event types are passed on, so each action fires once per
                    // key press.
                    return@onPreviewKeyEvent false
                }
                // While the panel is open, only Back is handled here and it closes the panel.
                // Every other key goes on to the panel for navigation.
                if (showEpisodes.value) {
                    if (event.key == Key.Back) {
                        showEpisodes.value = false
                        true
                    } else {
                        false
                    }
                } else {
                    when (event.key) {
                        Key.Back -> {
                            onExit()
                            true
                        }
                        Key.DirectionCenter, Key.Enter -> {
                            toggleOverlay(onTogglePlayback, isPlaying, playAfterSeek, userPaused)
                            true
                        }
                        Key.DirectionLeft, Key.DirectionRight -> {
                            val now = SystemClock.uptimeMillis()
                            val direction = if (event.key == Key.DirectionRight) 1 else -1
                            // A new burst starts after an 800 ms gap or a direction change, and
                            // the base position is read again. Within a burst, presses land at
                            // base + 10 s, base + 20 s, base + 30 s, and so on. Because
                            // seekDirection is the hint's state, a pause hint that zeroes it also
                            // starts a new burst.
                            if (now - lastSeekKeyAt.longValue > 800L || seekDirection.intValue != direction) {
                                seekRepeat.intValue = 0
                                seekBasePosition.longValue = player.currentPosition.coerceAtLeast(0L)
                            }
                            seekRepeat.intValue += 1
                            lastSeekKeyAt.longValue = now
                            val seconds = 10L * seekRepeat.intValue
                            val duration = player.duration.coerceAtLeast(0L)
                            val target = (seekBasePosition.longValue + direction * seconds * 1000L)
                                .coerceIn(0L, duration)
                            showSeekHint(
                                hintPauseIcon, hintText, seekDirection, seekSeconds, seekLabelShown,
                                hintVisible, hintTick, direction, seconds, true
                            )
                            playAfterSeek.value = !userPaused.value
                            onSeekTo(target)
                            seekCommitTick.longValue += 1
                            true
                        }
                        // Down and Menu open the episode panel. The focus effect above then moves
                        // focus into it.
                        Key.DirectionDown, Key.Menu -> {
                            showEpisodes.value = true
                            true
                        }
                        Key.ChannelUp -> {
                            onPrevious()
                            true
                        }
                        Key.ChannelDown -> {
                            onNext()
                            true
                        }
                        else -> false
                    }
                }
            }
    ) {
        // The video is drawn 16:9 and centered on black, so other screen shapes show black bars.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            VodPlayerView(
                context,
                player,
                Modifier.fillMaxWidth().aspectRatio(16f / 9f).align(Alignment.Center)
            )
        }

        // The dots are hidden while a center hint is showing, so the two never overlap.
        if (isBuffering.value && !hintVisible.value) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(dimens.cornerLarge))
                    .background(Color(0xDD000000))
                    .padding(dimens.paddingMedium * 1.5f),
                contentAlignment = Alignment.Center
            ) {
                val dotSize = dimens.iconMedium * 0.45f
                val dotSpacing = dimens.paddingSmall * 0.6f
                // Three dots fade between 0.3 and 1 alpha over 600 ms, reversing each time, and
                // start 200 ms apart so the brightness moves across them.
                val transition = rememberInfiniteTransition(label = "player_loading")
                val dotAlpha0 by transition.animateFloat(
                    0.3f,
                    1f,
                    infiniteRepeatable(tween(600), RepeatMode.Reverse, StartOffset(0)),
                    label = "player_loading_a0"
                )
                val dotAlpha1 by transition.animateFloat(
                    0.3f,
                    1f,
                    infiniteRepeatable(tween(600), RepeatMode.Reverse, StartOffset(200)),
                    label = "player_loading_a1"
                )
                val dotAlpha2 by transition.animateFloat(
                    0.3f,
                    1f,
                    infiniteRepeatable(tween(600), RepeatMode.Reverse, StartOffset(400)),
                    label = "player_loading_a2"
                )
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(dotSpacing),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            Modifier.size(dotSize).clip(RoundedCornerShape(dotSize / 2))
                                .background(Color(0xFFF5A623).copy(alpha = dotAlpha0))
                        )
                        Box(
                            Modifier.size(dotSize).clip(RoundedCornerShape(dotSize / 2))
                                .background(Color(0xFFF5A623).copy(alpha = dotAlpha1))
                        )
                        Box(
                            Modifier.size(dotSize).clip(RoundedCornerShape(dotSize / 2))
                                .background(Color(0xFFF5A623).copy(alpha = dotAlpha2))
                        )
                    }
                }
            }
        }

        if (hintAlpha > 0f) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .alpha(hintAlpha)
                    .scale(hintScale)
                    .clip(RoundedCornerShape(dimens.cornerLarge))
                    .background(Color(0xDD000000))
                    .padding(horizontal = dimens.paddingMedium * 1.5f, vertical = dimens.paddingMedium),
                contentAlignment = Alignment.Center
            ) {
                // The hint content is chosen in order: the pause icon first, then a seek arrow if
                // a direction is set, and otherwise the plain text.
                if (hintPauseIcon.value) {
                    Canvas(modifier = Modifier.size(dimens.iconLarge * 1.4f)) {
                        // Two bars, each 22% of the width and 70% of the height and vertically
                        // centered, start at 22% and 56%, which leaves a 12% gap between them.
                        val barWidth = size.width * 0.22f
                        val barHeight = size.height * 0.7f
                        val top = (size.height - barHeight) / 2f
                        drawRect(Color.White, topLeft = Offset(size.width * 0.22f, top), size = Size(barWidth, barHeight))
                        drawRect(Color.White, topLeft = Offset(size.width * 0.56f, top), size = Size(barWidth, barHeight))
                    }
                } else if (seekDirection.intValue != 0) {
                    val iconSize = dimens.iconLarge * 1.4f
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Two triangles, each 40% of the width, are drawn at offsets of 10% and
                        // 50%. They span 10–50% and 50–90% of the icon.
                        Canvas(modifier = Modifier.size(iconSize)) {
                            val arrowWidth = size.width * 0.4f
                            val top = size.height * 0.2f
                            val bottom = size.height * 0.8f
                            val centerY = size.height / 2f
                            if (seekDirection.intValue > 0) {
                                drawForwardArrow(top, arrowWidth, centerY, bottom, size.width * 0.1f)
                                drawForwardArrow(top, arrowWidth, centerY, bottom, size.width * 0.5f)
                            } else {
                                drawRewindArrow(arrowWidth, top, centerY, bottom, size.width * 0.1f)
                                drawRewindArrow(arrowWidth, top, centerY, bottom, size.width * 0.5f)
                            }
                        }
                        if (seekLabelShown.value) {
                            Spacer(Modifier.height(dimens.paddingSmall * 0.6f))
                            // The word is chosen by the sign of seekDirection, and the amount is
                            // the absolute number of seconds formatted by formatElapsed.
                            Text(
                                (if (seekDirection.intValue > 0) "快进" else "倒退") + " " +
                                    formatElapsed(seekSeconds.longValue),
                                color = Color(0xFFFFFFFF),
                                fontSize = dimens.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                } else {
                    Text(
                        hintText.value,
                        color = Color(0xFFFFFFFF),
                        fontSize = dimens.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        if (isPlaying.value && !hintVisible.value) {
            // Controls stay hidden while playing without a hint.
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color(0x88000000), Color(0xCC000000))
                        )
                    )
                    .padding(dimens.paddingMedium)
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dimens.paddingSmall * 1.2f)
                        .clip(RoundedCornerShape(dimens.paddingSmall * 0.6f))
                        .background(Color(0x40E0E0E0))
                ) {
                    // The filled part's width fraction is the polled progress, which is always
                    // between 0 and 1.
                    Box(
                        Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progress.floatValue)
                            .background(Brush.horizontalGradient(listOf(Color(0xFFF5A623), Color(0xDDF5A623))))
                            .clip(RoundedCornerShape(dimens.paddingSmall * 0.6f))
                    )
                }
                Spacer(Modifier.height(dimens.paddingSmall))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        positionText.value,
                        color = Color.White,
                        fontSize = dimens.bodyMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        durationText.value,
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = dimens.bodyMedium,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // The title badge follows the same visibility as the progress bar and is skipped for a
        // blank title.
        if (progressVisible && !title.isBlank()) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(dimens.paddingMedium)
                    .clip(RoundedCornerShape(dimens.cornerSmall))
                    .background(Color(0x88000000))
                    .padding(horizontal = dimens.paddingMedium * 0.9f, vertical = dimens.paddingSmall * 0.6f)
            ) {
                Text(
                    title,
                    color = Color.White,
                    fontSize = dimens.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        if (showEpisodes.value) {
            Box(modifier = Modifier.fillMaxSize()) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(Color(0x66000000))
                        .pointerInput(Unit) {
                            // Tapping the dimmed area outside the panel closes it.
                            detectTapGestures { showEpisodes.value = false }
                        }
                )
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .heightIn(max = panelMaxHeight)
                        .clip(RoundedCornerShape(dimens.cornerLarge))
                        .background(Color(0xCC000000))
                        .padding(dimens.paddingLarge)
                ) {
                    EpisodePanel(
                        episodes.value,
                        episodeId,
                        episodesLoading.value,
                        hasMoreEpisodes,
                        {
                            // loadedPage holds the highest page minus one, so +2 requests the next
                            // page. For example, after page 1 loadedPage is 0 and page 2 is asked
                            // for; after that it is 1 and page 3 follows.
                            if (hasMoreEpisodes) {
                                loadEpisodePage(
                                    vodId, episodePages, scope, episodesLoading, episodesEndReached, episodes,
                                    loadedPage, episodeRequestToken, repository, loadedPage.intValue + 2, true
                                )
                            }
                        },
                        { episode: VodEpisode ->
                            showEpisodes.value = false
                            // The panel is closed before the callback so that it is gone when the
                            // new episode's url arrives.
                            onEpisodeSelected(episode)
                        },
                        Modifier.fillMaxWidth(),
                        panelFocusRequester,
                        episodeId,
                        currentEpisodeFocusRequester
                    )
                }
            }
        }
    }
}

// Only updates this title's existing history entry: a title with no entry is never recorded.
fun saveHistory(store: WatchHistoryRepository, vodId: String, episodeId: String, title: String, positionMs: Long) {
    // The first entry with a matching vodId is updated, and every other field it holds is kept by
    // copy.
    val entry = store.getHistory().find { it.vodId == vodId } ?: return
    store.recordEntry(entry.copy(episodeId = episodeId, episodeTitle = title, positionMs = positionMs.coerceAtLeast(0L)))
}

/**
 * Formats whole seconds for the seek label. For example, 45 gives seconds only, 120 gives a
 * whole-minute form, and 125 gives minutes and seconds, 2 and 5. Negative input counts as 0.
 */
fun formatElapsed(value: Long): String {
    val safe = if (value < 0L) 0L else value
    if (safe < 60L) {
        return safe.toString() + "秒"
    }
    val minutes = safe / 60L
    val seconds = safe % 60L
    return if (seconds == 0L) {
        minutes.toString() + "分钟"
    } else {
        "${minutes}分${seconds}秒"
    }
}

/**
 * Draws a filled left-pointing triangle: the tip is at offsetX on centerY, and the flat side is at
 * offsetX + width from top to bottom.
 */
fun DrawScope.drawRewindArrow(width: Float, top: Float, centerY: Float, bottom: Float, offsetX: Float) {
    val path = Path()
    val right = width + offsetX
    path.moveTo(right, top)
    path.lineTo(offsetX, centerY)
    path.lineTo(right, bottom)
    path.close()
    drawPath(path, Color(0xFFFFFFFF))
}

/**
 * Mirror of drawRewindArrow, pointing right with the flat side at offsetX. Note that this function
 * takes top before width, unlike the rewind version.
 */
fun DrawScope.drawForwardArrow(top: Float, width: Float, centerY: Float, bottom: Float, offsetX: Float) {
    val path = Path()
    path.moveTo(offsetX, top)
    path.lineTo(width + offsetX, centerY)
    path.lineTo(offsetX, bottom)
    path.close()
    drawPath(path, Color(0xFFFFFFFF))
}

// Page numbers start at 1; loadedPage keeps the highest loaded page minus one.
fun loadEpisodePage(
    vodId: String,
    pages: SnapshotStateMap<Int, List<VodEpisode>>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    endReached: MutableState<Boolean>,
    episodes: MutableState<List<VodEpisode>>,
    loadedPage: MutableIntState,
    requestToken: MutableLongState,
    repository: TvRepository,
    page: Int,
    append: Boolean
) {
    // Calls are ignored for a blank vodId, a non-positive page, while any load is in flight, or
    // when appending after the end. So at most one network fetch runs per state set.
    if (vodId.isBlank() || page <= 0 || loading.value || (append && endReached.value)) return
    val cached = pages[page]
    // A cached page is applied at once, with no token bump and no loading flag. Merging keeps the
    // first episode for each id, so a page that repeats earlier ids adds only new ones.
    if (cached != null) {
        episodes.value = if (append) (episodes.value + cached).distinctBy { it.id } else cached
        loadedPage.intValue = maxOf(loadedPage.intValue, page - 1)
        // An empty page marks the end, which stops later appends. A replace call is still allowed.
        if (cached.isEmpty()) {
            endReached.value = true
        }
        return
    }
    requestToken.longValue += 1
    val token = requestToken.longValue
    loading.value = true
    scope.launch {
        try {
            // If the fetch fails, nothing is cached and endReached is unchanged. The finally
            // block still clears loading for the latest request.
            val result = repository.fetchVodEpisodes(vodId, page).getOrElse { return@launch }
            // A reply is dropped if another request has bumped the token since this one started.
            if (token != requestToken.longValue) return@launch
            pages[page] = result
            episodes.value = if (append) (episodes.value + result).distinctBy { it.id } else result
            loadedPage.intValue = maxOf(loadedPage.intValue, page - 1)
            if (result.isEmpty()) {
                endReached.value = true
            }
        } finally {
            if (token == requestToken.longValue) {
                loading.value = false
            }
        }
    }
}

/**
 * Switches the center hint to the seek arrow. The pause icon and text are cleared so the arrow
 * branch is drawn, negative seconds are clamped to 0, and the tick bump restarts the 1200 ms hide
 * timer.
 */
fun showSeekHint(
    pauseIcon: MutableState<Boolean>,
    text: MutableState<String>,
    direction: MutableIntState,
    seconds: MutableLongState,
    labelShown: MutableState<Boolean>,
    visible: MutableState<Boolean>,
    tick: MutableLongState,
    newDirection: Int,
    newSeconds: Long,
    showLabel: Boolean
) {
    pauseIcon.value = false
    text.value = ""
    direction.intValue = newDirection
    seconds.longValue = if (newSeconds < 0L) 0L else newSeconds
    labelShown.value = showLabel
    visible.value = true
    tick.longValue += 1
}

/**
 * Hosts the Android PlayerView inside Compose. The caller's modifier sets its size and position.
 */
@Composable
fun VodPlayerView(context: Context, player: ExoPlayer, modifier: Modifier) {
    androidx.compose.ui.viewinterop.AndroidView(
        factory = { _ ->
            // The player is bound only when the view is created; the view has no built-in
            // controller and takes no focus.
            PlayerViewFactory(player, 0).invoke(context) as PlayerView
        },
        modifier = modifier
    )
}

/**
 * Only stores a deadline 1200 ms ahead in uptime and clears the hint flag when controls are
 * showing. No timer is started here; something else has to compare the deadline with the clock.
 */
fun showControlsTemporarily(
    autoHideAt: MutableLongState,
    showControls: MutableState<Boolean>,
    seekHintShown: MutableState<Boolean>
) {
    autoHideAt.longValue = SystemClock.uptimeMillis() + 1200
    if (showControls.value) {
        seekHintShown.value = false
    }
}
