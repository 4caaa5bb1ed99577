/*
 * One Function1 serves two roles chosen by viewKind: with 0 it takes a Context and builds a
 * PlayerView bound to exoPlayer, and with any other value it takes a DisposableEffectScope and
 * registers release of that player.
 */
package app.player2

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

/**
 * viewKind 0: PlayerView(ctx): useController=false; resizeMode=FIT; setPlayer(exoPlayer);
 *   黑底黑 shutter, keepContent, focusable=false, 铺满父布局
 * 其它: 作为 DisposableEffect 内容, 销毁时释放播放器
 */
class PlayerViewFactory(
    val exoPlayer: ExoPlayer,
    val viewKind: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (viewKind) {
            0 -> {
                // The argument is cast to the type the chosen kind expects; a mismatched argument
                // throws ClassCastException.
                val ctx = p1 as Context
                PlayerView(ctx).apply {
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    player = exoPlayer
                    setBackgroundColor(Color.BLACK)
                    setShutterBackgroundColor(Color.BLACK)
                    // Keeping content leaves the last frame on screen when the player is reset,
                    // instead of showing the black shutter.
                    setKeepContentOnPlayerReset(true)
                    isFocusable = false
                    isFocusableInTouchMode = false
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            }
            else -> {
                val effectScope = p1 as DisposableEffectScope
                // The returned DisposableEffectResult releases the player when the effect leaves
                // composition; the player must not be used afterwards.
                effectScope.onDispose {
                    exoPlayer.release()
                }
            }
        }
    }
}
