package app.player2

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.KeyEvent as NativeKeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.exoplayer.ExoPlayer
import app.player.ShortVideoFeedViewModel
import app.player.LongPressTask
import app.player.UiState
import app.ui.dialog.DialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.HashSet

/**
 * Key event handler for the player's DPAD/OK/BACK/MENU/media key events.
 */
class PlayerKeyHandler(
    private val rootView: FrameLayout,
    private val context: Context,
    private val scope: CoroutineScope,
    private val viewModel: ShortVideoFeedViewModel,
    private val player: ExoPlayer,
    private val overlayVisible: MutableState<Boolean>,
    private val coverBusy: MutableState<Boolean>,
    private val isKeyHeld: MutableState<Boolean>,
    private val isScrubbing: MutableState<Boolean>,
    private val holdJob: MutableState<Job?>,
    private val isLongPress: MutableState<Boolean>,
    private val pauseRequested: MutableState<Boolean>,
    private val progressShown: MutableState<Boolean>,
    private val hintText: MutableState<String>,
    private val hintPauseIcon: MutableState<Boolean>,
    private val hintDirection: MutableIntState,
    private val hintSeconds: MutableLongState,
    private val hintLabel: MutableState<Boolean>,
    private val hintVisible: MutableState<Boolean>,
    private val hintTick: MutableLongState,
    private val isDragging: MutableState<Boolean>,
    private val dragOffset: MutableState<Float>,
    private val playlistState: State<UiState>,
    private val pendingAdvance: MutableIntState,
    private val pendingFrom: MutableState<Int>,
    private val coverAlpha: Animatable<Float, *>,
    private val coverCache: HashSet<String>,
    private val skipCount: MutableIntState,
    private val playedCount: MutableIntState,
    private val retryCount: MutableIntState,
    private val errorCount: MutableIntState,
    private val firstFrameRendered: MutableState<Boolean>,
    private val ended: MutableState<Boolean>,
    private val seekDirection: MutableIntState,
    private val lastSeekKeyAt: MutableLongState,
    private val seekStepMs: MutableLongState,
) : (KeyEvent) -> Boolean {

    // Returns true when the event is consumed and false to let it propagate. BACK is handled
    // before the coverBusy and overlay checks, so it still works during an item change.
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val native = keyEvent.nativeKeyEvent
        val code = native.keyCode
        val action = native.action

        // === KEYCODE_BACK (4) down: close the overlay or ask to exit ===
        if (code == NativeKeyEvent.KEYCODE_BACK && action == NativeKeyEvent.ACTION_DOWN) {
            if (overlayVisible.value) {
                overlayVisible.value = false
            } else {
                // Looks the dialog up by its tag, so repeated BACK presses never stack a second
                // confirm dialog on rootView.
                val existing = rootView.findViewWithTag<View>("confirm_dialog_overlay")
                if (existing == null) {
                    DialogHelper.showConfirmDialog(
                        rootLayout = rootView,
                        context = context,
                        title = "退出应用",
                        message = "确定要退出应用吗？",
                        confirmText = "退出",
                        cancelText = "取消",
                        onConfirm = { (context as? Activity)?.finish() },
                        onCancel = {},
                    )
                }
            }
            return true
        }

        // === CENTER/ENTER: press starts a hold job, release toggles playback ===
        if (code == NativeKeyEvent.KEYCODE_DPAD_CENTER || code == NativeKeyEvent.KEYCODE_ENTER) {
            // During an item change, center/enter are consumed on both down and up, so no hold job
            // starts and playback never toggles.
            if (coverBusy.value) return true
            if (action == NativeKeyEvent.ACTION_DOWN) {
                // With the overlay open this returns false, so the overlay's own focus handling
                // gets the press.
                if (overlayVisible.value) return false
                isKeyHeld.value = true
                isScrubbing.value = false
                // Cancelling the previous job first keeps at most one hold job tracked in
                // holdJob.
                holdJob.value?.cancel()
                holdJob.value = scope.launch(
                    block = LongPressTask(
                        isKeyHeld = isKeyHeld,
                        isScrubbing = isScrubbing,
                        overlayVisible = overlayVisible,
                        isLocked = coverBusy,
                    ),
                )
                // Falls through to the common ACTION_DOWN handling below.
            } else if (action == NativeKeyEvent.ACTION_UP) {
                // ACTION_UP
                if (isLongPress.value) {
                    // A press that became a long press ends here without toggling, and the flags
                    // are reset for the next press.
                    isLongPress.value = false
                    isKeyHeld.value = false
                    holdJob.value?.cancel()
                    holdJob.value = null
                    return true
                }
                isKeyHeld.value = false
                holdJob.value?.cancel()
                holdJob.value = null
               // Toggles only if no scrub happened during the hold and no overlay is open. Control
               // then reaches the common check below, which returns false for ACTION_UP even after
               // a toggle.
               if (!isScrubbing.value && !overlayVisible.value) {
                                ShortVideoComposables.togglePlayPause(player, pauseRequested, progressShown,
                                    hintText, hintPauseIcon, hintDirection, hintSeconds, hintLabel, hintVisible)
               }
            }
        }

        // === Common handling: ACTION_DOWN only ===
        if (action != NativeKeyEvent.ACTION_DOWN) return false
        // Only ACTION_DOWN gets here. During an item change, every other key is swallowed.
        if (coverBusy.value) return true

        // Keys are left to the open overlay
        if (overlayVisible.value) return false

       // Any key down leaves drag mode before its own action runs. For center/enter this runs
       // after the hold job starts, and the when below then matches nothing, so false is returned.
       ShortVideoComposables.exitDragMode(scope, isDragging, dragOffset, player, hintVisible, overlayVisible, coverBusy)

        when (code) {
            NativeKeyEvent.KEYCODE_MENU, NativeKeyEvent.KEYCODE_SETTINGS -> {
                overlayVisible.value = true
                return true
            }
            NativeKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
               ShortVideoComposables.togglePlayPause(player, pauseRequested, progressShown,
                    hintText, hintPauseIcon, hintDirection, hintSeconds, hintLabel, hintVisible)
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_UP -> {
                // The target is clamped to 0, so on the first item it equals the selection and
                // nothing is launched, though the key is still consumed.
                val idx = playlistState.value.selectedIndex
                val previousIndex = idx - 1
                val targetIndex = if (previousIndex < 0) 0 else previousIndex
                if (playlistState.value.items.isNotEmpty() && targetIndex != playlistState.value.selectedIndex) {
                    scope.launch {
                        ShortVideoComposables.animateCoverFade(viewModel, coverAlpha, coverBusy, playlistState, coverCache, context, skipCount, playedCount, retryCount, errorCount, firstFrameRendered, ended, targetIndex, -1)
                    }
                }
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                val items = playlistState.value.items
                val lastIndex = items.lastIndex
                val sel = playlistState.value.selectedIndex

                // At the last item: load the next page
                if (items.isNotEmpty() && sel == lastIndex && !playlistState.value.ended) {
                    val oldSize = playlistState.value.items.size
                    // Records the item count from before loading, together with pendingAdvance 1, then
                    // requests the next page. The selection is not moved here.
                    pendingAdvance.intValue = 1
                    pendingFrom.value = oldSize
                    viewModel.loadNextPage()
                    return true
                }

                val nextIndex = sel + 1
                // Guards an empty list, where lastIndex is -1. If the list has ended and the last
                // item is selected, the target equals the selection and nothing happens. For
                // example, 10 items with selection 9 give target 9.
                val maxIndex = if (lastIndex < 0) 0 else lastIndex
                val targetIndex = if (nextIndex > maxIndex) maxIndex else nextIndex

                if (items.isNotEmpty() && targetIndex != playlistState.value.selectedIndex) {
                    scope.launch {
                        ShortVideoComposables.animateCoverFade(viewModel, coverAlpha, coverBusy, playlistState, coverCache, context, skipCount, playedCount, retryCount, errorCount, firstFrameRendered, ended, targetIndex, 1)
                    }
                }
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_LEFT, NativeKeyEvent.KEYCODE_MEDIA_REWIND -> {
                val isRepeat = keyEvent.nativeKeyEvent.repeatCount > 0
                val now = SystemClock.uptimeMillis()
                val dir = -1
                val lastDirection = seekDirection.intValue
                val lastStepMs = seekStepMs.value

                // A held key in the same direction within 650 ms adds 5 s to the shown step
                val stepMs = if (lastDirection == dir && now - lastSeekKeyAt.value <= 650 && isRepeat) {
                     // Repeats arriving at most 650 ms apart show 5000, 10000, 15000 ms and so on.
                     // A fresh press, a change of direction or a gap over 650 ms resets the step
                     // to 5000. lastSeekKeyAt is kept apart from hintTick, which goes to the
                     // hint.
                     lastStepMs + 5000
                } else {
                     5000L
                }
                seekStepMs.value = stepMs
                seekDirection.intValue = dir
                lastSeekKeyAt.value = now

                // A showing pause hint is hidden first; showSeekHint below shows the seek hint in
                // its place.
                if (hintPauseIcon.value) {
                    hintVisible.value = false
                }

               // The player moves a fixed 5 s per event. stepMs only sets the seconds shown in the
               // hint, using integer division, so 15000 gives 15.
               ShortVideoComposables.seekBy(player, (5000L * dir))
                val stepSeconds = stepMs / 1000
                 showSeekHint(hintPauseIcon, hintText, hintDirection, hintSeconds, hintLabel, hintVisible, hintTick, dir, stepSeconds, showLabel = isRepeat)
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_RIGHT, NativeKeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                val isRepeat = keyEvent.nativeKeyEvent.repeatCount > 0
                val now = SystemClock.uptimeMillis()
                val dir = 1
                val lastDirection = seekDirection.intValue
                val lastStepMs = seekStepMs.value

                // A held key in the same direction within 650 ms adds 5 s to the shown step
                val stepMs = if (lastDirection == dir && now - lastSeekKeyAt.value <= 650 && isRepeat) {
                     // Mirrors the left branch with dir = 1, using the same 650 ms window and 5 s
                     // increments.
                     lastStepMs + 5000
                } else {
                     5000L
                }
                seekStepMs.value = stepMs
                seekDirection.intValue = dir
                lastSeekKeyAt.value = now

                if (hintPauseIcon.value) {
                    hintVisible.value = false
                }

                ShortVideoComposables.seekBy(player, 5000L * dir)
                val stepSeconds = stepMs / 1000
                 showSeekHint(hintPauseIcon, hintText, hintDirection, hintSeconds, hintLabel, hintVisible, hintTick, dir, stepSeconds, showLabel = isRepeat)
                return true
            }
        }
        return false
    }
}
