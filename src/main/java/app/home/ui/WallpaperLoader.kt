/*
 * Finds a wallpaper file from a path, decodes it at original size to check that it loads, then
 * fades it in before making it the current image. During the fade pendingImage holds the incoming
 * file. Afterwards currentImage takes that file and pendingImage is cleared.
 */
package app.home.ui

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import app.image.loader.ImageLoaderSingleton
import app.image.request.ImageRequestBuilder
import app.image.request.SuccessResult
import app.image.size.Size
import app.update.DesktopMediaCache
import java.io.File

internal class WallpaperLoader(
    private val filePath: String?,
    private val context: Context,
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val pendingImage: MutableState<File?>,
    private val currentImage: MutableState<File?>,
    private val variant: Int) {

    suspend fun load() {
        val trimmedFilePath = filePath.orEmpty().trim()
        // A null or whitespace-only path returns early and leaves both image states untouched.
        if (trimmedFilePath.isBlank()) return

        val imageFile =
            DesktopMediaCache.downloadFile(context, trimmedFilePath)
                ?: DesktopMediaCache.localFile(context, trimmedFilePath)
                ?: return
        val request = ImageRequestBuilder(context).data(imageFile).size(Size.ORIGINAL).build()
        val result =
            runCatching { ImageLoaderSingleton.getInstance(context).runRequest(request) }
                .getOrNull()
        // A thrown load error or any non-success result returns before any state or alpha changes.
        if (result !is SuccessResult) {
            return
        }

        pendingImage.value = imageFile
        alpha.snapTo(0f)
        alpha.animateTo(1f, animationSpec = tween(durationMillis = 380))
        currentImage.value = imageFile
        pendingImage.value = null
        // The call ends with alpha at 0 and pendingImage cleared, the same starting point the next
        // call's fade expects.
        alpha.snapTo(0f)
    }
}
