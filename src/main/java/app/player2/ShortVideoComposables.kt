/*
 * Builds the short-video feed screen and the helpers it shares with its key, gesture and playback
 * pieces. ShortVideoRoot owns one ExoPlayer and a set of remembered Compose states. It passes
 * those same state objects to the player listener, the key handler and the two drag handlers, so a
 * write in any of them is read by the others and by the UI on recomposition. Item changes go
 * through animateCoverFade, which raises coverBusy, fades the cover in, resets the per-item
 * counters and calls setPage. While it is up, coverBusy holds back seek gestures, restarts and the
 * error-count reset. Playback failures go through scheduleRestart, which counts each try in
 * retryCount and errorCount, and the screen shows a failure text once errorCount reaches 5.
 */
package app.player2

import android.content.Context
import android.os.SystemClock
import android.widget.FrameLayout
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import app.player.TaskDispatcher
import app.player.ShortVideoFeedViewModel
import app.player.UiState
import app.update.InstallAndPlayTask
import app.update.UiSideEffectCoroutine
import app.player2.ShortVideoComposables.PlaylistOverlay
import app.player2.ShortVideoComposables.animateCoverFade
import app.player2.ShortVideoComposables.exitDragMode
import coil.compose.AsyncImage
import coil.imageLoader
import coil.request.ImageRequest
import com.cylalix.me.data.model.ShortVideoItem
import com.cylalix.me.ui.activity.ShortVideoComposeActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

/**
 * The short-video feed: one player without a controller over the selected item of
 * ShortVideoFeedViewModel's pages, moved by keys (PlayerKeyHandler), swipes and drags (GestureLambda) and
 * the end of an item (AutoPlayLoop), each change behind a fade of the item's cover.
 */
@Composable
fun ShortVideoRoot(rootLayout: FrameLayout, activity: ShortVideoComposeActivity?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val viewModel = viewModel<ShortVideoFeedViewModel>()
    val uiState = viewModel.uiState.collectAsState()
    // Remembered, so recompositions reuse one player. The DisposableEffect keyed on it removes its
    // listener when the screen leaves composition.
    val player = remember { ExoPlayer.Builder(context).build() }
    val rootFocusRequester = remember { FocusRequester() }
    val overlayFocusRequester = remember { FocusRequester() }

    val overlayVisible = remember { mutableStateOf(false) }
    // True while the cover fade of an item change runs; keys and retries wait for it.
    val coverBusy = remember { mutableStateOf(false) }
    val coverAlpha = remember { Animatable(1f) }
    // Holds the URLs already sent to coil by preloadCover; a URL is enqueued only the first time
    // it is added here.
    val coverCache = remember { HashSet<String>() }
    val keyHeld = remember { mutableStateOf(false) }
    val scrubbing = remember { mutableStateOf(false) }
    val holdJob = remember { mutableStateOf<Job?>(null) }
    val longPress = remember { mutableStateOf(false) }
    // togglePlayPause sets this to true when it pauses and to false when it asks for play.
    val pauseRequested = remember { mutableStateOf(false) }
    val progressShown = remember { mutableStateOf(true) }
    // Holds the pending hide of the progress bar. restartProgressJob cancels it before launching a
    // new one, so only the latest 3 s timer acts.
    val progressJob = remember { mutableStateOf<Job?>(null) }
    // The centre hint: pause icon, text, seek arrows with their seconds and label, visibility and
    // the tick that restarts its auto-hide.
    val hintPauseIcon = remember { mutableStateOf(false) }
    val hintText = remember { mutableStateOf("") }
    val hintDirection = remember { mutableIntStateOf(0) }
    val hintSeconds = remember { mutableLongStateOf(0L) }
    val hintLabel = remember { mutableStateOf(false) }
    val hintVisible = remember { mutableStateOf(false) }
    val hintTick = remember { mutableLongStateOf(0L) }
    val seekDirection = remember { mutableIntStateOf(0) }
    val lastSeekKeyAt = remember { mutableLongStateOf(0L) }
    // The seek step starts at 5000 ms and is shared as a state with the key handler and the seek
    // drag.
    val seekStepMs = remember { mutableLongStateOf(5000L) }
    val dragging = remember { mutableStateOf(false) }
    val dragOffset = remember { mutableStateOf(0f) }
    // Set to 1 with the item count when the next page is asked for at the last item, so the
    // selection moves on to the page's first item once it arrives.
    val pendingAdvance = remember { mutableIntStateOf(0) }
    // The index handed to animateCoverFade as target once the pending page has arrived.
    val pendingFrom = remember { mutableStateOf(0) }
    // Per-item counters and flags, reset by every item change.
    val skipCount = remember { mutableIntStateOf(0) }
    val playedCount = remember { mutableIntStateOf(0) }
    val retryCount = remember { mutableIntStateOf(0) }
    val errorCount = remember { mutableIntStateOf(0) }
    val firstFrameRendered = remember { mutableStateOf(false) }
    val ended = remember { mutableStateOf(false) }
    // Holds Player.STATE_* values, starting at STATE_IDLE; the LaunchedEffect keyed on it reruns
    // on each change.
    val playbackState = remember { mutableIntStateOf(Player.STATE_IDLE) }
    val isBuffering = remember { mutableStateOf(false) }
    val restarting = remember { mutableStateOf(false) }
    // Uptime of the last accepted restart request; scheduleRestart drops requests that come within
    // 1200 ms of it.
    val lastRetryAt = remember { mutableLongStateOf(0L) }
    val retryJob = remember { mutableStateOf<Job?>(null) }
    val autoAdvancedIndex = remember { mutableIntStateOf(-1) }
    // Polled every 500 ms by the loop below and never negative.
    val positionMs = remember { mutableLongStateOf(0L) }
    val progress = remember { mutableFloatStateOf(0f) }

    // Null when the list is empty or the index is out of range. That switches the body to the
    // loading text or the error text.
    val selected = uiState.value.items.getOrNull(uiState.value.selectedIndex)

    // Keyed on the remembered player, so it runs once. On dispose the listener is removed before
    // the PlayerViewFactory result is disposed.
    DisposableEffect(player) {
        val listener = PlayerStateListener(
            player, playbackState, isBuffering, coverBusy, scope, restarting, ended, retryCount, lastRetryAt,
            retryJob, positionMs, errorCount, progressShown, progressJob, firstFrameRendered, pauseRequested,
            hintText, hintPauseIcon, hintDirection, hintSeconds, hintLabel, hintVisible, firstFrameRendered
        )
        player.addListener(listener)
        val removal = ListenerDisposable(0, player, listener)
        // PlayerViewFactory kind 1 is called with the DisposableEffectScope and its result is used
        // as the dispose action; kind 0 builds the PlayerView further down.
        val release = PlayerViewFactory(player, 1).invoke(this) as DisposableEffectResult
        onDispose {
            removal.dispose()
            release.dispose()
        }
    }

    // Plays the selected item with its page's headers whenever the selection or the item changes.
    LaunchedEffect(selected?.playUrl, uiState.value.selectedIndex) {
        // Keyed on both the URL and the index, so picking another index reruns this even when the
        // URL repeats. A missing item leaves the player untouched.
        if (selected == null) return@LaunchedEffect
        InstallAndPlayTask.playFirst(player, coverBusy, uiState, pauseRequested, retryCount, ended, progressShown)
        ShortVideoAutoPlay(false, player, pauseRequested, overlayVisible, coverBusy, skipCount, uiState, playedCount).invoke()
    }
    LaunchedEffect(uiState.value.selectedIndex, uiState.value.items.size) {
        // Reruns when the selection moves or the item count changes, for example after a page has
        // loaded.
        UiSideEffectCoroutine(3, uiState, coverCache, context).run()
        TaskDispatcher(7, viewModel, uiState).execute()
    }
    // A page asked for at the last item moves the selection to its first item; an empty page
    // drops the request.
    LaunchedEffect(uiState.value.items.size, uiState.value.isLoading) {
        // Acts only while an advance is pending and loading has finished. The flag is cleared
        // before the suspending fade, so a later count or loading change cannot advance a second
        // time.
        if (pendingAdvance.intValue != 1 || uiState.value.isLoading) return@LaunchedEffect
        pendingAdvance.intValue = 0
        // If pendingFrom holds the old count, say 20, a page of 10 makes 20 a valid index and
        // selects it. An empty page leaves 20 out of range, and animateCoverFade returns.
        // Direction 1 only has to be non-zero.
        animateCoverFade(
            viewModel, coverAlpha, coverBusy, uiState, coverCache, context, skipCount, playedCount, retryCount,
            errorCount, firstFrameRendered, ended, pendingFrom.value, 1
        )
    }
    LaunchedEffect(playbackState.intValue) {
        // Every other state clears the flag, so ended is true only while the player sits in
        // STATE_ENDED; scheduleRestart checks it.
        ended.value = playbackState.intValue == Player.STATE_ENDED
        AutoPlayLoop(
            viewModel, playbackState, autoAdvancedIndex, coverBusy, coverBusy, uiState, coverAlpha, coverCache, context,
            skipCount, playedCount, retryCount, errorCount, firstFrameRendered, ended, pendingAdvance, pendingFrom
        ).run()
        // Ready and playing for 2.5 s clears the failure count.
        if (playbackState.intValue == Player.STATE_READY) {
            delay(2500L)
            // A change of playbackState cancels this effect during the delay. The checks after it
            // cover the rest: a pause, an item change or an open playlist within the 2.5 s keeps
            // the count.
            if (player.playWhenReady && player.playbackState == Player.STATE_READY && !coverBusy.value && !overlayVisible.value) {
                errorCount.intValue = 0
            }
        }
    }
    // A restart whose position does not move within 900 ms lets the next retry through.
    LaunchedEffect(restarting.value) {
        if (restarting.value) StallTimeoutTask(0, positionMs, restarting).run()
    }
    LaunchedEffect(firstFrameRendered.value) {
        // Fades the cover out over 300 ms once the first frame is in. animateCoverFade sets the
        // flag back to false and brings the cover to alpha 1 for the next item.
        if (firstFrameRendered.value) coverAlpha.animateTo(0f, tween(300))
    }
    LaunchedEffect(hintTick.longValue) {
        // Tick 0 is the initial value, so nothing hides on first composition. Each new tick
        // cancels the previous 1200 ms wait and starts a fresh one.
        if (hintTick.longValue == 0L) return@LaunchedEffect
        delay(1200L)
        // A pause hint stays up; togglePlayPause hides it itself when play is asked for.
        if (!hintPauseIcon.value) hintVisible.value = false
    }
    LaunchedEffect(Unit) {
        while (true) {
            positionMs.longValue = player.currentPosition.coerceAtLeast(0L)
            val duration = player.duration
            // Progress is position over duration, clamped to 0..1, and it is 0 while the duration
            // is not positive (Media3 reports an unknown duration as a negative value). For
            // example, 15000 of 60000 ms gives 0.25.
            progress.floatValue = if (duration > 0L) (positionMs.longValue.toFloat() / duration).coerceIn(0f, 1f) else 0f
            delay(500L)
        }
    }
    LaunchedEffect(overlayVisible.value) {
        // The 50 ms delay lets the overlay enter composition before focus moves.
        delay(50L)
        // requestFocus throws when its requester is attached to no node. The overlay's requester
        // sits only on the selected row, which a LazyColumn may not have composed, and runCatching
        // absorbs that failure.
        runCatching { if (overlayVisible.value) overlayFocusRequester.requestFocus() else rootFocusRequester.requestFocus() }
    }

    // Remembered once with no keys. Each argument is itself remembered or stays fixed for the
    // composition, so the handler sees current values through the shared states.
    val keyHandler = remember {
        PlayerKeyHandler(
            rootLayout, context, scope, viewModel, player, overlayVisible, coverBusy, keyHeld, scrubbing, holdJob,
            longPress, pauseRequested, progressShown, hintText, hintPauseIcon, hintDirection, hintSeconds, hintLabel,
            hintVisible, hintTick, dragging, dragOffset, uiState, pendingAdvance, pendingFrom, coverAlpha, coverCache,
            skipCount, playedCount, retryCount, errorCount, firstFrameRendered, ended, seekDirection, lastSeekKeyAt,
            seekStepMs
        )
    }
    // Per-swipe scratch values, passed by reference to GestureLambda and reset in onDragStart.
    val swipeHandled = remember { Ref.BooleanRef() }
    val swipeX = remember { Ref.FloatRef() }
    val swipeY = remember { Ref.FloatRef() }
    val swipeLocked = remember { Ref.BooleanRef() }
    val swipe = remember {
        GestureLambda(
            swipeHandled, swipeX, swipeY, swipeLocked, scope, viewModel, uiState, coverAlpha, coverBusy, coverCache,
            context, skipCount, playedCount, retryCount, errorCount, firstFrameRendered, ended, pendingAdvance,
            pendingFrom
        )
    }
    // Per-drag scratch values for the horizontal seek drag, passed by reference to its
    // GestureLambda.
    val seekDragHandled = remember { Ref.BooleanRef() }
    val seekDragX = remember { Ref.FloatRef() }
    val seekDragSteps = remember { Ref.IntRef() }
    val seekDrag = remember {
        GestureLambda(
            seekDragHandled, seekDragX, seekDragSteps, player, seekDirection, lastSeekKeyAt, seekStepMs,
            hintPauseIcon, hintVisible, scope, dragging, dragOffset, overlayVisible, coverBusy, hintText,
            hintDirection, hintSeconds, hintLabel, hintTick
        )
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .onKeyEvent(keyHandler)
            .pointerInput(Unit) {
                // onDragStart clears the flags and the accumulated offsets, so each swipe is
                // judged from zero.
                detectDragGestures(onDragStart = {
                    swipeHandled.element = false
                    swipeLocked.element = false
                    swipeX.element = 0f
                    swipeY.element = 0f
                }) { change, amount -> swipe(change, amount) }
            }
            .pointerInput(Unit) {
                // At the start the drag is marked as handled; when it ends, exitDragMode leaves
                // drag mode.
                detectHorizontalDragGestures(
                    onDragStart = { seekDragHandled.element = true },
                    onDragEnd = {
                        exitDragMode(scope, dragging, dragOffset, player, hintVisible, overlayVisible, coverBusy)
                    },
                ) { change, amount -> seekDrag(change, amount) }
            }
    ) {
        // The PlayerView comes from PlayerViewFactory kind 0 and lies under the cover, the texts
        // and the hint.
        AndroidView(
            factory = { PlayerViewFactory(player, 0).invoke(it) as PlayerView },
            modifier = Modifier.fillMaxSize()
        )
        if (selected != null) {
            // The cover is drawn over the video at coverAlpha. It hides the player while a change
            // runs and fades out after the first frame.
            AsyncImage(
                model = selected.cover,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().alpha(coverAlpha.value)
            )
            // The counter is 1-based: selectedIndex 0 of 20 items shows 1/20 before the title.
            Text(
                "${uiState.value.selectedIndex + 1}/${uiState.value.items.size}  ${selected.title.orEmpty()}",
                color = Color.White,
                fontSize = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.align(Alignment.TopStart).padding(24.dp)
            )
        } else if (uiState.value.isLoading) {
            Text("加载中…", color = Color.White, fontSize = 18.sp, modifier = Modifier.align(Alignment.Center))
        } else if (uiState.value.error != null) {
            Text(uiState.value.error.orEmpty(), color = Color(0xFFF44336), fontSize = 18.sp, modifier = Modifier.align(Alignment.Center))
        }
        // The failure text shows once errorCount reaches 5. An item change or 2.5 s of steady
        // playback clears it.
        if (errorCount.intValue >= 5) {
            Text("播放失败", color = Color(0xFFF44336), fontSize = 18.sp, modifier = Modifier.align(Alignment.Center))
        }
        if (hintVisible.value) {
            Column(
                Modifier
                    .align(Alignment.Center)
                    .background(Color(0xDD000000), RoundedCornerShape(12.dp))
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The pause icon wins over the seek arrows and the text; togglePlayPause clears
                // the direction when it sets the icon.
                if (hintPauseIcon.value) {
                    Canvas(Modifier.size(56.dp)) {
                        // Two bars, each 22% wide and 70% tall, start 15% down at 22% and 56%
                        // across, leaving a 12% gap between them. On 56 dp each bar is about 12 dp
                        // wide.
                        drawRect(Color.White, topLeft = androidx.compose.ui.geometry.Offset(size.width * 0.22f, size.height * 0.15f),
                            size = androidx.compose.ui.geometry.Size(size.width * 0.22f, size.height * 0.7f))
                        drawRect(Color.White, topLeft = androidx.compose.ui.geometry.Offset(size.width * 0.56f, size.height * 0.15f),
                            size = androidx.compose.ui.geometry.Size(size.width * 0.22f, size.height * 0.7f))
                    }
                    Text(hintText.value, color = Color.White, fontSize = 18.sp)
                } else if (hintDirection.intValue != 0) {
                    // SeekArrowDrawer kind 0 draws the forward arrows for a positive direction.
                    val arrows = remember { SeekArrowDrawer(0, hintDirection) }
                    Canvas(Modifier.size(56.dp)) { arrows(this) }
                    // The text shows when a label is asked for or some seconds were counted. The
                    // sign of the direction picks the forward or the back wording.
                    if (hintLabel.value || hintSeconds.longValue > 0L) {
                        Text((if (hintDirection.intValue > 0) "快进 " else "快退 ") + formatElapsed(hintSeconds.longValue), color = Color.White, fontSize = 18.sp)
                    }
                } else {
                    Text(hintText.value, color = Color.White, fontSize = 18.sp)
                }
            }
        }
        if (progressShown.value) {
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(24.dp)
                    .height(4.dp)
                    .background(Color(0x40E0E0E0))
            ) {
                // The filled part is progress times the track width, so 0.25 fills a quarter.
                Box(Modifier.fillMaxHeight().fillMaxWidth(progress.floatValue).background(Color(0xFFF5A623)))
            }
        }
        if (overlayVisible.value) {
            PlaylistOverlay(
                uiState.value.items,
                uiState.value.selectedIndex,
                uiState.value.isLoading,
                overlayFocusRequester,
                uiState.value.error != null,
                { viewModel.loadNextPage() },
                { index ->
                    overlayVisible.value = false
                    // The overlay is closed before the change starts, and the effect on
                    // overlayVisible moves focus back to the root. The direction only has to be
                    // non-zero. Picking the current item does nothing, because animateCoverFade
                    // returns.
                    scope.launch {
                        animateCoverFade(
                            viewModel, coverAlpha, coverBusy, uiState, coverCache, context, skipCount, playedCount,
                            retryCount, errorCount, firstFrameRendered, ended, index,
                            if (index >= uiState.value.selectedIndex) 1 else -1
                        )
                    }
                },
                Modifier.align(Alignment.CenterEnd)
            )
        }
    }
}

/** The short-video feed's helpers, called from its key, gesture, playback and side-effect pieces. */
object ShortVideoComposables {

    /**
     * Moves the selection to target behind the cover: the cover fades in over the current video,
     * the per-item counters and flags reset, the selection changes and the new cover is preloaded.
     * Out-of-range targets, the current item and calls during a running change do nothing.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun animateCoverFade(
        viewModel: ShortVideoFeedViewModel,
        animatable: Animatable<*, *>,
        busy: MutableState<Boolean>,
        uiState: State<UiState>,
        visited: HashSet<String>,
        context: Context,
        skipCount: MutableIntState,
        playedCount: MutableIntState,
        retryCount: MutableIntState,
        errorCount: MutableIntState,
        firstFrameRendered: MutableState<Boolean>,
        ended: MutableState<Boolean>,
        target: Int,
        direction: Int,
    ) {
        val items = uiState.value.items
        // With 10 items, any target from 0 to 9 other than the current one passes. None of the
        // rejected cases touches the cover.
        if (busy.value || direction == 0 || target !in items.indices || target == uiState.value.selectedIndex) return
        // busy is set before the first suspension, so a second call that arrives while the fade
        // runs returns at the check above.
        busy.value = true
        try {
            (animatable as Animatable<Float, AnimationVector1D>).animateTo(1f, tween(150))
            skipCount.intValue = 0
            playedCount.intValue = 0
            retryCount.intValue = 0
            errorCount.intValue = 0
            // Setting this back to false lets ShortVideoRoot's first-frame effect fade the cover
            // out again for the new item.
            firstFrameRendered.value = false
            ended.value = false
            preloadCover(visited, context, items[target].cover)
            // The selection changes last, after the reset, so the effects keyed on selectedIndex
            // start from clean per-item state.
            viewModel.setPage(target)
        } finally {
            // finally clears busy even when the fade is cancelled or setPage throws, so later
            // changes are not blocked for good.
            busy.value = false
        }
    }

    /** Pauses with the 暂停 hint, or hides it and plays (preparing again after an error or the end). */
    fun togglePlayPause(
        player: ExoPlayer,
        pauseRequested: MutableState<Boolean>,
        progressShown: MutableState<Boolean>,
        hintText: MutableState<String>,
        hintPauseIcon: MutableState<Boolean>,
        hintDirection: MutableIntState,
        hintSeconds: MutableLongState,
        hintLabel: MutableState<Boolean>,
        hintVisible: MutableState<Boolean>,
    ) {
        // playWhenReady decides, not isPlaying, so a player that is buffering but meant to play
        // gets paused.
        if (player.playWhenReady) {
            pauseRequested.value = true
            player.pause()
            // The progress bar stays up while paused; only restartProgressJob's timer hides it
            // again.
            progressShown.value = true
            hintText.value = "暂停"
            hintPauseIcon.value = true
            hintDirection.intValue = 0
            hintSeconds.longValue = 0L
            hintLabel.value = false
            hintVisible.value = true
        } else {
            pauseRequested.value = false
            hintPauseIcon.value = false
            hintVisible.value = false
            // The player is prepared again only from STATE_IDLE or STATE_ENDED; in any other state
            // play alone resumes.
            if (player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) player.prepare()
            player.play()
        }
    }

    /** A drag seek step: marks drag mode and counts the step, unless the playlist or a change is up. */
    fun onSeekGesture(
        scope: CoroutineScope,
        isDragging: MutableState<Boolean>,
        dragOffset: MutableState<Float>,
        player: ExoPlayer,
        hintVisible: MutableState<Boolean>,
        overlayVisible: MutableState<Boolean>,
        coverBusy: MutableState<Boolean>,
    ) {
        // Ignored while the playlist is open or a change runs. Each accepted step adds 1 to
        // dragOffset, so it counts steps, not pixels.
        if (overlayVisible.value || coverBusy.value) return
        isDragging.value = true
        dragOffset.value += 1f
    }

    /** Leaves drag mode; the hint then hides on its own timer. */
    fun exitDragMode(
        scope: CoroutineScope,
        isDragging: MutableState<Boolean>,
        dragOffset: MutableState<Float>,
        player: ExoPlayer,
        hintVisible: MutableState<Boolean>,
        overlayVisible: MutableState<Boolean>,
        coverBusy: MutableState<Boolean>,
    ) {
        // Returns when not in drag mode, so a repeated drag end leaves the state alone.
        if (!isDragging.value) return
        isDragging.value = false
        dragOffset.value = 0f
    }

    /** Seeks by deltaMs, kept within the item (0 when its duration is not known yet). */
    fun seekBy(player: ExoPlayer, deltaMs: Long) {
        val duration = player.duration
        // The target is clamped at 0 first, then to the duration when that is known. At 3000 of
        // 60000 ms, a step of -5000 goes to 0; at 58000, a step of +5000 goes to 60000.
        val target = (player.currentPosition + deltaMs).coerceAtLeast(0L)
        player.seekTo(if (duration > 0L) target.coerceAtMost(duration) else target)
    }

    /** Loads a cover into coil's caches once per URL. */
    fun preloadCover(visited: HashSet<String>, context: Context, url: String?) {
        // Null or blank URLs are skipped. HashSet.add returns false for a URL already present, so
        // each URL is enqueued at most once for the life of the set.
        if (url.isNullOrBlank() || !visited.add(url)) return
        // The request has no target, so it only fills coil's caches.
        context.imageLoader.enqueue(ImageRequest.Builder(context).data(url).build())
    }

    /**
     * Forwards to the DrawScope extension drawForwardArrow, keeping the argument order.
     */
    fun drawRightTriangle(scope: DrawScope, top: Float, width: Float, centerY: Float, bottom: Float, offsetX: Float) =
        scope.drawForwardArrow(top, width, centerY, bottom, offsetX)

    /**
     * Forwards to the DrawScope extension drawRewindArrow, keeping the argument order.
     */
    fun drawLeftTriangle(scope: DrawScope, width: Float, top: Float, centerY: Float, bottom: Float, offsetX: Float) =
        scope.drawRewindArrow(width, top, centerY, bottom, offsetX)

    /**
     * Playback started: a running restart is done, and the progress bar hides after 3 s unless
     * a hint is up.
     */
    fun restartProgressJob(
        scope: CoroutineScope,
        progressShown: MutableState<Boolean>,
        progressJob: MutableState<Job?>,
        player: ExoPlayer,
        hintVisible: MutableState<Boolean>,
        restarting: MutableState<Boolean>,
        ended: MutableState<Boolean>,
    ) {
        // restarting and ended are cleared first, so scheduleRestart can accept a later failure of
        // this playback.
        restarting.value = false
        ended.value = false
        // The old timer is cancelled, so each start gets a full 3 s. Two starts 2 s apart hide the
        // bar 3 s after the second one.
        progressJob.value?.cancel()
        progressJob.value = scope.launch {
            delay(3000L)
            // Checked after the delay: a pause or a visible hint keeps the bar up.
            if (player.isPlaying && !hintVisible.value) progressShown.value = false
        }
    }

    /**
     * Restarts the item at its last position after an error (150 ms) or a stuck state (500 ms):
     * at most 5 times per item, one at a time, never within 1200 ms of the last, and not during a
     * change, a running restart or after the end.
     */
    fun scheduleRestart(
        scope: CoroutineScope,
        busy: MutableState<Boolean>,
        restarting: MutableState<Boolean>,
        ended: MutableState<Boolean>,
        retryCount: MutableIntState,
        lastRetryAt: MutableLongState,
        retryJob: MutableState<Job?>,
        player: ExoPlayer,
        position: State<Long>,
        errorCount: MutableIntState,
        immediate: Boolean,
    ) {
        // A quick rejection before the clock is read. The same conditions are checked again after
        // the delay, because they can change in the meantime.
        if (busy.value || restarting.value || ended.value || retryCount.intValue >= 5) return
        val now = SystemClock.uptimeMillis()
        // uptimeMillis does not follow wall-clock changes. After a request at 9500 ms, one at
        // 10000 is dropped and one at 10700 passes.
        if (now - lastRetryAt.longValue < 1200L) return
        // The time is stamped when a request is accepted, not when the restart runs.
        lastRetryAt.longValue = now
        // Any pending restart is cancelled, so only the newest request goes ahead.
        retryJob.value?.cancel()
        retryJob.value = scope.launch {
            delay(if (immediate) 150L else 500L)
            // The player is touched on the main thread, whatever dispatcher the scope uses.
            withContext(Dispatchers.Main) {
                // For example, a change that starts during the 150 or 500 ms wait sets busy and
                // skips the restart.
                if (busy.value || restarting.value || ended.value || retryCount.intValue >= 5) return@withContext
                restarting.value = true
                // retryCount caps this item at 5 restarts. errorCount drives the failure text and
                // is also cleared by steady playback.
                retryCount.intValue += 1
                errorCount.intValue += 1
                // playWhenReady is left as it is, so a pause made meanwhile holds.
                player.stop()
                // The seek after stop places the restart at the saved position, and prepare then
                // loads the item again.
                player.seekTo(position.value)
                player.prepare()
            }
        }
    }

    /** The loaded items; picking one plays it, and the retry asks for the page again after an error. */
    @Composable
    fun PlaylistOverlay(
        items: List<ShortVideoItem>,
        selectedIndex: Int,
        loading: Boolean,
        focusRequester: FocusRequester,
        hasError: Boolean,
        onRetry: () -> Unit,
        onItemClick: (Int) -> Unit,
        modifier: Modifier,
    ) {
        // A 360 dp full-height column; ShortVideoRoot places it at CenterEnd.
        Column(
            modifier
                .fillMaxHeight()
                .width(360.dp)
                .background(Color(0xE0121212))
                .padding(16.dp)
        ) {
            Text("播放列表", color = Color.White, fontSize = 20.sp)
            LazyColumn(Modifier.padding(top = 8.dp)) {
                // Only the selected row carries the focus requester, so focus lands on the current
                // item when the overlay opens.
                itemsIndexed(items) { index, item ->
                    val focused = remember { mutableStateOf(false) }
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .then(if (index == selectedIndex) Modifier.focusRequester(focusRequester) else Modifier)
                            .onFocusChanged { focused.value = it.isFocused }
                            .border(2.dp, if (focused.value) Color.White else Color.Transparent, RoundedCornerShape(6.dp))
                            .background(if (index == selectedIndex) Color(0xFFF5A623) else Color(0xFF313131), RoundedCornerShape(6.dp))
                            .clickable { onItemClick(index) }
                            .padding(12.dp)
                    ) {
                        Text(
                            "${index + 1}. ${item.title.orEmpty()}",
                            color = if (index == selectedIndex) Color.Black else Color.White,
                            fontSize = 16.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // A trailing row appears while loading or after an error. It is clickable only on
                // an error once loading has stopped, so a retry cannot start during a load.
                if (loading || hasError) {
                    item {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .background(Color(0xFF424242), RoundedCornerShape(6.dp))
                                .clickable(enabled = hasError && !loading) { onRetry() }
                                .padding(12.dp)
                        ) {
                            Text(if (loading) "加载中…" else "加载失败，重试", color = Color.White, fontSize = 16.sp)
                        }
                    }
                }
            }
        }
    }
}
