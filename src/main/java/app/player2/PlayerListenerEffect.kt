/*
 * Connects an ExoPlayer to a Compose DisposableEffect. When the effect runs, it builds a
 * PlayerEventListener from the shared playback state holders and callback, then registers that
 * listener on the player. It returns a disposable that receives the same listener along with the
 * watch-history repository and the episode identifiers.
 */
package app.player2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import app.desktop.remote.WatchHistoryRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders are typed MutableState<*>, so they accept any value type. They are passed
 * straight to the listener, which shares them with the composable.
 */
class PlayerListenerEffect(
    private val player: ExoPlayer,
    private val playing: MutableState<*>,
    private val autoplayPending: MutableState<*>,
    private val resumePending: MutableState<*>,
    private val retryCount: MutableIntState,
    private val buffering: MutableState<*>,
    private val deadlineMillis: MutableLongState,
    private val errorMessage: MutableState<*>,
    private val resumeFlag: MutableState<*>,
    private val retryIndex: MutableIntState,
    private val retryDelay: MutableLongState,
    private val stallFlag: MutableState<*>,
    private val pauseNotice: MutableState<*>,
    private val lastErrorTime: MutableLongState,
    private val ended: MutableState<*>,
    private val seekDone: MutableState<*>,
    private val resumePosition: MutableLongState,
    private val coroutineScope: CoroutineScope,
    private val retryTimeout: MutableLongState,
    private val retrying: MutableState<*>,
    private val callback: (Any?) -> Unit,
    private val watchHistory: WatchHistoryRepository,
    private val vodId: String,
    private val episodeTitle: String,
    private val channelId: String
) : (DisposableEffectScope) -> DisposableEffectResult {

    /**
     * Each run of the effect creates and registers a fresh listener. The disposable must therefore
     * receive this exact instance.
     */
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        // Arguments are positional, and the order differs from the constructor's: player sits
        // between lastErrorTime and ended.
        val listener = PlayerEventListener(
            playing, autoplayPending, resumePending, retryCount, buffering,
            deadlineMillis, errorMessage, resumeFlag, retryIndex, retryDelay,
            stallFlag, pauseNotice, lastErrorTime, player, ended,
            seekDone, resumePosition, coroutineScope, retryTimeout, retrying,
            callback
        )
        player.addListener(listener)
        // Removes the listener again when the effect leaves the composition
        return PlayerListenerDisposable(watchHistory, player, vodId, episodeTitle, listener, channelId)
    }
}
