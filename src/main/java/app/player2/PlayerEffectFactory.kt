/*
 * Serves as a DisposableEffect body for the player screen. Each call builds a PlayerStateListener
 * over the player and the Compose state holders, registers it on the player, and returns a
 * ListenerDisposable. The state holders are handed over as the same instances, not copies, so
 * whatever the listener writes into them is what the composable reads back.
 */
package app.player2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

// 注册 Media3 listener 的生命周期绑定
internal class PlayerEffectFactory(
    private val player: ExoPlayer,
    private val currentMediaIndex: MutableIntState,
    private val isLoading: MutableState<Boolean>,
    private val stallIndicatorVisible: MutableState<Boolean>,
    private val effectScope: CoroutineScope,
    private val bufferingOverlayVisible: MutableState<Boolean>,
    private val stallRetryAttempt: MutableState<Int>,
    private val playerBufferedPositionMs: MutableIntState,
    private val lastKnownDurationMs: MutableLongState,
    private val hasPlaybackError: MutableState<Boolean>,
    private val playbackState: State<PlaybackState>,
    private val bookmarkPositionMs: MutableIntState,
    private val showSettingsPanel: MutableState<Boolean>,
    private val showChannelOverlay: MutableState<Boolean>,
    private val isNavigating: MutableState<Boolean>,
    private val shouldRestoreFavoritesPanel: MutableState<Boolean>,
    private val channelListJob: MutableState<Boolean>,
    private val retryCountdown: MutableState<Boolean>,
    private val currentXtreamItemIndex: MutableIntState,
    private val hasReturnedFromPlayback: MutableLongState,
    private val showExitConfirm: MutableState<Boolean>,
    private val isFocusRestoring: MutableState<Boolean>,
    private val playerUiFlag: MutableState<Boolean>
) : (DisposableEffectScope) -> DisposableEffectResult? {
    /**
     * Every call builds a new listener. When the effect runs again, the previous listener is
     * detached only through the previous result's dispose; otherwise two listeners would update
     * the same state.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val listener = PlayerStateListener(
            player = player,
            currentMediaIndex = currentMediaIndex,
            isLoading = isLoading,
            stallIndicatorVisible = stallIndicatorVisible,
            effectScope = effectScope,
            bufferingOverlayVisible = bufferingOverlayVisible,
            stallRetryAttempt = stallRetryAttempt,
            playerBufferedPositionMs = playerBufferedPositionMs,
            lastKnownDurationMs = lastKnownDurationMs,
            hasPlaybackError = hasPlaybackError,
            playbackState = playbackState,
            bookmarkPositionMs = bookmarkPositionMs,
            showSettingsPanel = showSettingsPanel,
            showChannelOverlay = showChannelOverlay,
            isNavigating = isNavigating,
            shouldRestoreFavoritesPanel = shouldRestoreFavoritesPanel,
            channelListJob = channelListJob,
            retryCountdown = retryCountdown,
            currentXtreamItemIndex = currentXtreamItemIndex,
            hasReturnedFromPlayback = hasReturnedFromPlayback,
            showExitConfirm = showExitConfirm,
            isFocusRestoring = isFocusRestoring,
            playerUiFlag = playerUiFlag
        )
        // The listener is registered before the disposable exists, so player events from this
        // point on reach it.
        player.addListener(listener)
        // The disposable gets the same player and the exact listener instance registered above, so
        // teardown can refer to that object.
        return ListenerDisposable(0, player, listener)
    }
}
