package app.player2

import android.net.Uri
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.desktop.remote.WatchHistoryRepository
import app.player.fetchPlayUrl
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.ui.activity.VodPlayerComposeActivity
import okhttp3.OkHttpClient

/**
 * Resolves the current episode's play URL and headers into the screen's state, with the saved
 * position when this title's history entry is at the same episode.
 */
class EpisodePlaybackLoader(
    private val activity: VodPlayerComposeActivity,
    private val watchHistory: WatchHistoryRepository,
    private val currentEpisodeId: MutableState<String>,
    private val isResolving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val playbackUrl: MutableState<String>,
    private val recordHistory: MutableState<Boolean>,
    private val resumePositionMs: MutableLongState,
    private val headers: MutableState<Map<String, String>>,
) {
    suspend fun run() {
        val episodeId = currentEpisodeId.value
        isResolving.value = true
        val resolved = fetchPlayUrl(activity, episodeId)
        if (resolved == null) {
            isResolving.value = false
            error.value = "获取播放地址失败"
            return
        }
        val entry = watchHistory.getHistory().find { it.vodId == activity.vodId }
        resumePositionMs.longValue = if (entry != null && entry.episodeId == episodeId) entry.positionMs else 0L
        headers.value = resolved.second
        playbackUrl.value = resolved.first
        recordHistory.value = activity.vodId.isNotBlank()
        isResolving.value = false
    }
}

/**
 * Picking an episode makes it current; the title's history entry, if any, moves to it from the
 * start.
 */
fun selectEpisode(
    watchHistory: WatchHistoryRepository,
    activity: VodPlayerComposeActivity,
    episodeId: MutableState<String>,
    episodeTitle: MutableState<String>,
): (VodEpisode) -> Unit = { episode ->
    watchHistory.getHistory().find { it.vodId == activity.vodId }?.let {
        watchHistory.recordEntry(it.copy(episodeId = episode.id, episodeTitle = episode.title, positionMs = 0L))
    }
    episodeTitle.value = episode.title
    episodeId.value = episode.id
}

/**
 * Plays url on the player through OkHttp with headers on every request (HLS playlists and segments
 * included): HLS when the URL says so, else progressive.
 */
fun playWithHeaders(exoPlayer: ExoPlayer, url: String, headers: Map<String, String>) {
    val uri = Uri.parse(url)
    val mediaItem = MediaItem.fromUri(uri)
    val dataSourceFactory = OkHttpDataSource.Factory(OkHttpClient.Builder().build())
    dataSourceFactory.setDefaultRequestProperties(headers)
    val mediaSource = if (Util.inferContentType(uri) == C.CONTENT_TYPE_HLS) {
        HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(mediaItem)
    } else {
        ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
    }
    // This replaces any source the player already had.
    exoPlayer.setMediaSource(mediaSource)
    exoPlayer.prepare()
    exoPlayer.playWhenReady = true
}
