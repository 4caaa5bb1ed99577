package app.home.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import androidx.compose.runtime.MutableState
import java.io.IOException

class VideoSurfaceListener(
    val playerRef: MutableState<MediaPlayer?>,
    val context: Context,
    val videoUrl: String,
    val videoUriState: MutableState<Uri?>
) : TextureView.SurfaceTextureListener {
    private var surface: Surface? = null

    /**
     * A new player is built each time the surface becomes available. A stored Uri takes precedence
     * over videoUrl.
     */
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val player = MediaPlayer()
        // The player is published first so that surface destruction can release it, even when
        // the source fails below.
        playerRef.value = player
        surface = Surface(texture)
        player.setSurface(surface)
        val uri = videoUriState.value
        try {
            if (uri != null) {
                player.setDataSource(context, uri)
            } else {
                player.setDataSource(videoUrl)
            }
        } catch (e: IOException) {
            // An unreachable source or a missing file leaves the card without video.
            return
        }
        player.setLooping(true)
        player.setVolume(1.0f, 1.0f)
        player.setOnPreparedListener(EpisodeSelectEffect())
        player.setOnErrorListener(DragCallback())
        // prepareAsync returns at once, and completion is reported to the prepared listener.
        player.prepareAsync()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    /**
     * The player and its surface are released and cleared before returning true, which lets the
     * texture be freed right away.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        playerRef.value?.release()
        playerRef.value = null
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
