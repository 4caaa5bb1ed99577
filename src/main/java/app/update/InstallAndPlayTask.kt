/*
 * Holds two helpers. installApk reports completion through its callbacks, then launches the system
 * package installer for the file on the main thread. It returns whether that launch was started
 * and sends failures to onError through MainThreadRunner. playFirst takes the selected item of the
 * latest UI state and resets the playback flags. It then loads the item's URL into the ExoPlayer
 * through an OkHttp data source carrying the state's headers, choosing an HLS or progressive
 * source from the URL.
 */
package app.update

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.player.UiState
import app.player2.ShortVideoComposables
import com.cylalix.me.data.model.ShortVideoItem
import com.cylalix.me.ui.activity.MainActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

object InstallAndPlayTask {
    fun installApk(
        onProgress: (Int) -> Unit,
        onStatus: (String) -> Unit,
        onDownloaded: () -> Unit,
        activity: MainActivity,
        file: File,
        layout: FrameLayout,
        onError: (String) -> Unit,
    ): Boolean {
        // Completion is reported before the file is checked, so callers see 100 and onDownloaded
        // even when installation then fails.
        onProgress(100)
        onStatus("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u51c6\u5907\u5b89\u88c5...")
        onDownloaded()
        // A failure is reported through onError on the main thread.
        var installed = false
        // A missing file skips the intent, and the method returns false.
        if (!file.exists()) {
            MainThreadRunner.runOnMain(activity, layout, onError, "\u5b89\u88c5\u5931\u8d25: \u5b89\u88c5\u5305\u4e0d\u5b58\u5728")
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
                    } else {
                        Uri.fromFile(file)
                    },
                    "application/vnd.android.package-archive",
                )
                // On the main thread, startActivity is called directly; otherwise it is posted to
                // the main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    activity.startActivity(intent)
                } else {
                    Handler(Looper.getMainLooper()).post { activity.startActivity(intent) }
                }
                // True means the installer launch was made or queued, not that the package was
                // installed.
                installed = true
            } catch (e: Exception) {
                MainThreadRunner.runOnMain(activity, layout, onError, "\u5b89\u88c5\u5931\u8d25: " + e.message)
            }
        }
        return installed
    }

    fun playFirst(
        exoPlayer: ExoPlayer,
        loading: MutableState<Boolean>,
        latestState: State<UiState>,
        shouldPlay: MutableState<Boolean>,
        duration: MutableIntState,
        error: MutableState<Boolean>,
        isFirstPlayback: MutableState<Boolean>,
    ) {
        // Nothing happens while loading, or when selectedIndex is outside items, since getOrNull
        // then returns null.
        if (!loading.value) {
            val value = latestState.value
            val item: ShortVideoItem? = value.items.getOrNull(value.selectedIndex)
            if (item != null) {
                // State is reset before the URL is checked, so a blank playUrl still clears
                // duration and error but loads no media.
                shouldPlay.value = false
                duration.intValue = 0
                error.value = false
                isFirstPlayback.value = true
                val headers = latestState.value.playHeader
                val playUrl = item.playUrl
                if (!playUrl.isBlank()) {
                    val uri = Uri.parse(playUrl)
                    val mediaItem = MediaItem.fromUri(uri)
                    // Each call builds a new client. The headers become default request properties
                    // on every HTTP request the source makes.
                    val client = OkHttpClient.Builder().build()
                    val factory = OkHttpDataSource.Factory(client)
                    factory.setDefaultRequestProperties(headers)
                    // Content type 2 is HLS.
                    val source: BaseMediaSource = if (Util.inferContentType(uri) == C.CONTENT_TYPE_HLS) {
                        // Chunkless preparation lets the HLS source prepare from playlist
                        // information without first loading media segments.
                        HlsMediaSource.Factory(factory).setAllowChunklessPreparation(true)
                            .createMediaSource(mediaItem)
                    } else {
                        ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)
                    }
                    exoPlayer.setMediaSource(source)
                    exoPlayer.prepare()
                    // Playback starts on its own once preparation finishes.
                    exoPlayer.playWhenReady = true
                }
            }
        }
    }
}
