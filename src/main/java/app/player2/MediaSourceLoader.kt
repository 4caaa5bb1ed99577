/*
 * Resolves a stream key and starts it on the activity's ExoPlayer. Resolution comes from
 * playInfoCache or, on a miss, from TaskDispatcher on the IO dispatcher. A request id check then
 * lets only the latest load continue. An OkHttp data source carries the resolved headers into HLS
 * and progressive sources, but RTSP gets only the User-Agent. After prepare, a watchdog job is
 * launched in the caller's scope unless sameUrlReload is set.
 */
package app.player2

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.player.TaskDispatcher
import com.cylalix.me.ui.activity.PlayerActivity
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

internal suspend fun CoroutineScope.loadMediaSource(activity: PlayerActivity, key: String, requestId: Long) {
    val resolved = activity.playInfoCache[key] ?: withContext(Dispatchers.IO) {
        // The result is cast unchecked, so any other return type throws ClassCastException.
        TaskDispatcher(6, activity, key).execute() as ResolvedPlayInfo
    }

    // A newer load request has started meanwhile; drop this one.
    if (requestId != activity.urlRequestId) return

    // With no player, nothing is set up and no watchdog starts.
    val player = activity.exoPlayer ?: return

    // If building the custom TLS setup throws, a default client is used instead, so loading still
    // proceeds.
    val okHttpClient = try {
        val trustManagers = arrayOf<TrustManager>(PlatformTrustManager(0))
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustManagers, SecureRandom())
        val sslSocketFactory = sslContext.socketFactory

        OkHttpClient.Builder()
            .sslSocketFactory(sslSocketFactory, trustManagers[0] as X509TrustManager)
            .hostnameVerifier(PlatformHostnameVerifier(0))
            .build()
    } catch (e: Exception) {
        OkHttpClient.Builder().build()
    }

    val dsFactory = OkHttpDataSource.Factory(okHttpClient)
        .setDefaultRequestProperties(resolved.headers)

    // The header name matches case-insensitively; the first match wins.
    val ua = resolved.headers.entries.firstOrNull { it.key.equals("User-Agent", true) }?.value

    val mediaItem = MediaItem.fromUri(resolved.url)
    // The type comes from the URI's scheme and path extension, so a URL without a recognisable
    // extension falls through to the progressive branch.
    val type = Util.inferContentType(Uri.parse(resolved.url))

    val mediaSource: BaseMediaSource = when (type) {
        C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(dsFactory)
            .setAllowChunklessPreparation(true)
            .createMediaSource(mediaItem)

        // This factory does not take dsFactory, so only the User-Agent header reaches RTSP
        // requests.
        C.CONTENT_TYPE_RTSP -> {
            val factory = RtspMediaSource.Factory()
                .setForceUseRtpTcp(true)
                .setTimeoutMs(10000)
            if (!ua.isNullOrBlank()) {
                factory.setUserAgent(ua)
            }
            factory.createMediaSource(mediaItem)
        }

        else -> ProgressiveMediaSource.Factory(dsFactory).createMediaSource(mediaItem)
    }

    player.setMediaSource(mediaSource)
    // For example, a volume of 0.8 with a gain of 1.5 gives 1.2, which a maxVolume of 1.0 clamps
    // to 1.0. A negative product becomes 0.
    player.volume = (resolved.volume * activity.volumeGain).coerceIn(0f, activity.maxVolume)
    player.prepare()
    player.playWhenReady = true

    // The stall watchdog: 10 s without playing moves to the next line (PlayerListener cancels it).
    if (!activity.sameUrlReload) {
        activity.urlLoadJob = launch {
            PlayerActivityCoroutine(5, activity).run()
        }
    }
}
