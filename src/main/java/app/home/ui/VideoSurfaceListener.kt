package app.home.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import androidx.compose.runtime.MutableState

class VideoSurfaceListener(
    val playerRef: MutableState<MediaPlayer?>,
    val context: Context,
    val videoUrl: String,
    val videoUriState: MutableState<Uri?>
) : TextureView.SurfaceTextureListener {
    /**
     * A new player is built each time the surface becomes available. A stored Uri takes precedence
     * over videoUrl.
     */
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val player = MediaPlayer()
        player.setSurface(Surface(texture))
        val uri = videoUriState.value
        if (uri != null) {
            player.setDataSource(context, uri)
        } else {
            player.setDataSource(videoUrl)
        }
        player.setLooping(true)
        player.setVolume(1.0f, 1.0f)
        player.setOnPreparedListener(EpisodeSelectEffect())
        player.setOnErrorListener(DragCallback())
        // prepareAsync returns at once, and completion is reported to the prepared listener.
        player.prepareAsync()
        // The player is published after setup so that surface destruction can release it.
        playerRef.value = player
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    /**
     * The player is released and cleared before returning true, which lets the texture be freed
     * right away.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        playerRef.value?.release()
        playerRef.value = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
