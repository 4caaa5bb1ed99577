/*
 * Packs five untyped slots and a type code into one suspend callable whose invoke casts the slots
 * differently per type. Type 0 reads them as a request, loader, size, event listener and optional
 * bitmap, and runs the request through the loader's interceptors starting at index 0. Type 1 walks
 * the list in the fourth slot. Any other type waits 2.5 seconds, then checks an ExoPlayer and
 * several Compose states before setting an error flag.
 */
package app.image.loader

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import app.image.intercept.InterceptorChainImpl
import app.image.request.LoadRequest
import app.image.size.ImageSize
import app.player2.ShortVideoComposables
import kotlinx.coroutines.delay

class PlayerCoroutine(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val type: Int
) {
    /**
     * Fills only the fourth and fifth slots and selects type 1, so the type-1 branch of invoke
     * reads only the items list.
     */
    constructor(items: List<*>, results: ArrayList<*>) : this(null, null, null, items, results, 1)

    suspend fun invoke(input: Any?): Any? {
        when (this.type) {
            0 -> {
                val request = this.first as LoadRequest
                val imageLoaderImpl = this.second as ImageLoaderImpl
                val size = this.third as ImageSize
                val listener = this.fourth as LoaderEventListener
                val placeholder = this.fifth as Bitmap?
                return InterceptorChainImpl(request, imageLoaderImpl.interceptors, 0, request, size, listener, placeholder != null).proceed(request)
            }
            1 -> {
                // Only an empty list gets past this loop, so the input is returned unchanged only
                // then.
                for (element in this.fourth as List<*>) {
                    // Any element fails: non-null ones cannot be cast, null ones cannot be used
                    if (element != null) {
                        throw ClassCastException()
                    }
                    throw NullPointerException()
                }
                return input
            }
            else -> {
                val exoPlayer = this.first as ExoPlayer
                val stateHolder = this.second as MutableState<*>
                val stateText = this.third as MutableState<*>
                val stateMsg = this.fourth as MutableState<*>
                val stateError = this.fifth as MutableState<Boolean>
                delay(2500L)
                // Playback state 3 is ExoPlayer's ready state, so the flag is set to false only
                // while playback is ready and set to play, and all three other flags are false.
                if (exoPlayer.playWhenReady && exoPlayer.playbackState == 3 && stateHolder.value as Boolean == false && ShortVideoComposables.readBoolStateA(stateText) == false && ShortVideoComposables.readFinishedState(stateMsg) == false) {
                    stateError.value = false
                }
                return Unit
            }
        }
    }
}
