/*
 * Drives the player screen from ExoPlayer events through the activity's fields and views. On the
 * first start of playback it hides the loading and error views, when a started stream ends it
 * moves to the next item, and on each error it falls through the activity's list of stream URLs.
 */
package app.player2

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.launch

/**
 * ExoPlayer 事件监听器
 * 统一处理播放状态、错误回调
 */
class PlayerListener(
    val activity: PlayerActivity
) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) = with(activity) {
        // playbackReady makes this block run only on the first start of playback; later pause and
        // resume toggles skip it.
        if (isPlaying && !playbackReady) {
            playbackReady = true
            urlLoadJob?.cancel()
            loadingView.visibility = View.GONE
            errorView.visibility = View.GONE
            // 播放成功 → 提取 host+path 作为首选线路
            currentStreamUrl?.let { preferredStreamUrl = preferredKey(it) }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) = with(activity) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                // While sameUrlReload is set, buffering keeps the spinner hidden. Reaching READY
                // clears the flag, so any later buffering shows the spinner again.
                if (!sameUrlReload) {
                    loadingView.visibility = View.VISIBLE
                }
                errorView.visibility = View.GONE
            }
            Player.STATE_READY -> {
                sameUrlReload = false
                loadingView.visibility = View.GONE
                errorView.visibility = View.GONE
            }
            Player.STATE_ENDED -> {
                // Only a stream that actually started playing moves on to the next item.
                if (playbackReady) {
                    scope.launch {
                        app.player.playNext(app.player.NextDirection.RIGHT, this@with)
                    }
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) = with(activity) {
        urlLoadJob?.cancel()
        // Each error moves on to the next URL. getOrNull turns an index past the end into null,
        // for example index 2 of a two-URL list, which ends in the error message.
        streamIndex++
        val nextUrl = streamUrls.getOrNull(streamIndex)
        if (nextUrl != null) {
            playUrl(nextUrl, isRetry = false)
        } else {
            showError("所有线路均无法播放")
        }
    }

}
