package app.player2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import app.desktop.remote.WatchHistoryRepository
import kotlinx.coroutines.CoroutineScope

class PlayerListenerEffect(
    private val player: ExoPlayer,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val intState1: MutableIntState,
    private val state4: MutableState<*>,
    private val longState1: MutableLongState,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>,
    private val intState2: MutableIntState,
    private val longState2: MutableLongState,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val longState3: MutableLongState,
    private val state9: MutableState<*>,
    private val state10: MutableState<*>,
    private val longState4: MutableLongState,
    private val coroutineScope: CoroutineScope,
    private val longState5: MutableLongState,
    private val state11: MutableState<*>,
    private val callback: (Any?) -> Unit,
    private val watchHistory: WatchHistoryRepository,
    private val text1: String,
    private val text2: String,
    private val text3: String
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        // The states are passed untyped, so a swapped pair of the same kind still compiles; the
        // order must match the PlayerEventListener constructor.
        val listener = PlayerEventListener(
            state1, state2, state3, intState1, state4,
            longState1, state5, state6, intState2, longState2,
            state7, state8, longState3, player, state9,
            state10, longState4, coroutineScope, longState5, state11,
            callback
        )
        player.addListener(listener)
        // Removes the listener again when the effect leaves the composition
        return PlayerEffectDisposer(watchHistory, player, text1, text2, listener, text3)
    }
}
