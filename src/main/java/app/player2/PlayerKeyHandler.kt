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
    private val isLocked: MutableState<Boolean>,
    private val isKeyHeld: MutableState<Boolean>,
    private val isScrubbing: MutableState<Boolean>,
    private val pendingJob: MutableState<Job?>,
    private val isLongPress: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val seekHintVisible: MutableState<String>,
    private val seekHintShown: MutableState<Boolean>,
    private val seekIndex: MutableIntState,
    private val seekOffsetMs: MutableLongState,
    private val seekState: MutableState<Boolean>,
    private val controlsShown: MutableState<Boolean>,
    private val lastKeyTimeMs: MutableLongState,
    private val isDragging: MutableState<Boolean>,
    private val dragOffset: MutableState<Float>,
    private val playlistState: State<UiState>,
    private val repeatMode: MutableIntState,
    private val playlistSize: MutableState<Int>,
    private val alphaAnimation: Animatable<Float, *>,
    private val pendingIds: HashSet<String>,
    private val pageIndex: MutableIntState,
    private val pageOffset: MutableIntState,
    private val pageSize: MutableIntState,
    private val pageCount: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val hasError: MutableState<Boolean>,
    private val seekDirection: MutableIntState,
    private val lastKeyTime: MutableLongState,
    private val seekStepMs: MutableLongState,
) : (KeyEvent) -> Boolean {

    // Returns true when the event is consumed and false to let it propagate. BACK is handled
    // before the lock and overlay checks, so it still works while locked.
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
        if (code == 23 || code == 66) { // DPAD_CENTER=23, ENTER=66
            // While locked, center/enter are consumed on both down and up, so no hold job starts
            // and playback never toggles.
            if (isLocked.value) return true
            if (action == NativeKeyEvent.ACTION_DOWN) {
                // With the overlay open this returns false, so the overlay's own focus handling
                // gets the press.
                if (overlayVisible.value) return false
                isKeyHeld.value = true
                isScrubbing.value = false
                // Cancelling the previous job first keeps at most one hold job tracked in
                // pendingJob.
                pendingJob.value?.cancel()
                pendingJob.value = scope.launch(
                    block = LongPressTask(
                        isKeyHeld = isKeyHeld,
                        isScrubbing = isScrubbing,
                        overlayVisible = overlayVisible,
                        isLocked = isLocked,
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
                    pendingJob.value?.cancel()
                    pendingJob.value = null
                    return true
                }
                isKeyHeld.value = false
                pendingJob.value?.cancel()
                pendingJob.value = null
               // Toggles only if no scrub happened during the hold and no overlay is open. Control
               // then reaches the common check below, which returns false for ACTION_UP even after
               // a toggle.
               if (!isScrubbing.value && !overlayVisible.value) {
                                ShortVideoComposables.togglePlayPause(player, controlsVisible, isBuffering,
                                    seekHintVisible, seekHintShown, seekIndex, seekOffsetMs, seekState, controlsShown)
               }
            }
        }

        // === Common handling: ACTION_DOWN only ===
        if (action != NativeKeyEvent.ACTION_DOWN) return false
        // Only ACTION_DOWN gets here. When locked, every other key is swallowed.
        if (isLocked.value) return true

        // Keys are left to the open overlay
        if (overlayVisible.value) return false

       // Any key down leaves drag mode before its own action runs. For center/enter this runs
       // after the hold job starts, and the when below then matches nothing, so false is returned.
       ShortVideoComposables.exitDragMode(scope, isDragging, dragOffset, player, controlsShown, overlayVisible, isLocked)

        when (code) {
            NativeKeyEvent.KEYCODE_MENU, NativeKeyEvent.KEYCODE_SETTINGS -> {
                overlayVisible.value = true
                return true
            }
            85 -> { // MEDIA_PLAY_PAUSE
               ShortVideoComposables.togglePlayPause(player, controlsVisible, isBuffering,
                    seekHintVisible, seekHintShown, seekIndex, seekOffsetMs, seekState, controlsShown)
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
                        ShortVideoComposables.animateCoverFade(viewModel, alphaAnimation, isLocked, playlistState, pendingIds, context, pageIndex, pageOffset, pageSize, pageCount, isLoading, hasError, targetIndex, -1)
                    }
                }
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                val items = playlistState.value.items
                val idx = items.lastIndex
                val sel = playlistState.value.selectedIndex

                // At the last item: load the next page
                if (items.isNotEmpty() && sel == idx && !playlistState.value.ended) {
                    val oldSize = playlistState.value.items.size
                    // Records the item count from before loading, together with repeatMode 1, then
                    // requests the next page. The selection is not moved here.
                    repeatMode.intValue = 1
                    playlistSize.value = oldSize
                    viewModel.loadNextPage()
                    return true
                }

                val nextIndex = sel + 1
                // Guards an empty list, where lastIndex is -1. If the list has ended and the last
                // item is selected, the target equals the selection and nothing happens. For
                // example, 10 items with selection 9 give target 9.
                val maxIndex = if (idx < 0) 0 else idx
                val targetIndex = if (nextIndex > maxIndex) maxIndex else nextIndex

                if (items.isNotEmpty() && targetIndex != playlistState.value.selectedIndex) {
                    scope.launch {
                        ShortVideoComposables.animateCoverFade(viewModel, alphaAnimation, isLocked, playlistState, pendingIds, context, pageIndex, pageOffset, pageSize, pageCount, isLoading, hasError, targetIndex, 1)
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
                val stepMs = if (lastDirection == dir && now - lastKeyTime.value <= 650 && isRepeat) {
                     // Repeats arriving at most 650 ms apart show 5000, 10000, 15000 ms and so on.
                     // A fresh press, a change of direction or a gap over 650 ms resets the step
                     // to 5000. lastKeyTime is kept apart from lastKeyTimeMs, which goes to the
                     // hint.
                     lastStepMs + 5000
                } else {
                     5000L
                }
                seekStepMs.value = stepMs
                seekDirection.intValue = dir
                lastKeyTime.value = now

                // If the hint is already showing, the controls are hidden so both are not on
                // screen together.
                if (seekHintShown.value) {
                    controlsShown.value = false
                }

               // The player moves a fixed 5 s per event. stepMs only sets the seconds shown in the
               // hint, using integer division, so 15000 gives 15.
               ShortVideoComposables.seekBy(player, (5000L * dir))
                val stepSeconds = stepMs / 1000
                 showSeekHint(seekHintShown, seekHintVisible, seekIndex, seekOffsetMs, seekState, controlsShown, lastKeyTimeMs, dir, stepSeconds, showLabel = isRepeat)
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_RIGHT, NativeKeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                val isRepeat = keyEvent.nativeKeyEvent.repeatCount > 0
                val now = SystemClock.uptimeMillis()
                val dir = 1
                val lastDirection = seekDirection.intValue
                val lastStepMs = seekStepMs.value

                // A held key in the same direction within 650 ms adds 5 s to the shown step
                val stepMs = if (lastDirection == dir && now - lastKeyTime.value <= 650 && isRepeat) {
                     // Mirrors the left branch with dir = 1, using the same 650 ms window and 5 s
                     // increments.
                     lastStepMs + 5000
                } else {
                     5000L
                }
                seekStepMs.value = stepMs
                seekDirection.intValue = dir
                lastKeyTime.value = now

                if (seekHintShown.value) {
                    controlsShown.value = false
                }

                ShortVideoComposables.seekBy(player, 5000L * dir)
                val stepSeconds = stepMs / 1000
                 showSeekHint(seekHintShown, seekHintVisible, seekIndex, seekOffsetMs, seekState, controlsShown, lastKeyTimeMs, dir, stepSeconds, showLabel = isRepeat)
                return true
            }
        }
        return false
    }
}
