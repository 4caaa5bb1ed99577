/*
 * Routes one argument and three captured values to one of eleven actions chosen by b: tooltip
 * semantics, staggered-grid placement, text-field selection, main-thread work, draining an error
 * channel, video playback setup, a video surface and a click handler. Most branches only cast and
 * forward. The inline branches read their state holders when invoked, so the values present at
 * call time decide what plays. The TextureView branch returns the view, while the other inline
 * branches return Unit.
 */
package androidx.compose.foundation

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridMeasureContext
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridMeasureKt
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionStateKt
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState_androidKt
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import channels.ChannelEnd
import channels.ErrorChannel
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.VodPlayerComposeActivity
import app.ui.MultiWrapper
import coroutines.Builders
import kotlinx.coroutines.CoroutineScope
import app.home.ui.VideoSurfaceListener
import player.SuspendBlock
import app.update.MainThreadRunner

class o_2(val c: Any?, val d: Any?, val e: Any?, val b: Int) : (Any?) -> Any? {
    /**
     * The parameters come in as (error state, message, playing state) and are stored with c as the
     * message and d as the error state under tag 9, matching the casts in the TextureView branch.
     */
    constructor(d: MutableState<*>, c: String, e: MutableState<*>) : this(c, d, e, 9)

    override fun invoke(param: Any?): Any? = when (b) {
        0 -> BasicTooltipKt.c(c as String, d as CoroutineScope, e as BasicTooltipState, param as SemanticsPropertyReceiver)
        1 -> LazyStaggeredGridMeasureKt.a(c as List<*>, d as LazyStaggeredGridMeasureContext, e as LazyLayoutMeasureScope, param as Placeable.PlacementScope)
        2 -> LazyStaggeredGridMeasureKt.c(c as LazyStaggeredGridMeasureContext, d as ArrayList<*>, e as LazyLayoutMeasureScope, param as Placeable.PlacementScope)
        3 -> TextFieldSelectionState.l(c as kotlin.jvm.internal.d0, d as TextFieldSelectionState, e as kotlin.jvm.internal.d0, param as Offset)
        4 -> TextFieldSelectionStateKt.a(c as () -> Any?, d as TextFieldSelectionState, e as () -> Any?, param as Offset)
        5 -> TextFieldSelectionState_androidKt.d(c as TextFieldSelectionState, d as CoroutineScope, e as Context, param as TextContextMenuBuilderScope)
        // Hands the activity, the layout, the captured animation-core value and the String
        // argument to MainThreadRunner.runOnMain, and that call's return value becomes the result.
        6 -> MainThreadRunner.runOnMain(c as MainActivity, d as FrameLayout, e as androidx.compose.animation.core.i, param as String)
        7 -> {
            val action = c as androidx.compose.foundation.contextmenu.e_2
            val wrapper = d as MultiWrapper
            val onItemsAvailable = e as androidx.compose.ui.text.f_2
            val error = param as Throwable
            // The action receives the error before the channel is closed, while queued elements
            // are still in it.
            action.invoke(error)
            // close the channel, then hand every element still in it to the callback
            val send = wrapper.channel as ErrorChannel
            send.close(error, false)
            var message: Any?
            while (true) {
                message = send.poll()
                // A ChannelEnd is turned into null first, so the marker ends the loop and is never
                // passed to the callback. Each element that is delivered is paired with the same
                // error.
                if (message is ChannelEnd) message = null
                if (message == null) break
                onItemsAvailable.invoke(message, error)
            }
            Unit
        }
        8 -> {
            val activity = c as VodPlayerComposeActivity
            val urlState = d as MutableState<String>
            val headersState = e as MutableState<Map<String, String>>
            val exoPlayer = param as ExoPlayer
            val url = urlState.value
            val headers = headersState.value
            val uri = android.net.Uri.parse(url)
            val mediaItem = MediaItem.fromUri(uri)
            // A new OkHttp client and data source factory are built on each call, and the default
            // request properties make every request for this media carry the current header map.
            val okHttpClient = okhttp3.OkHttpClient.Builder().build()
            val dataSourceFactory = androidx.media3.datasource.okhttp.OkHttpDataSource.Factory(okHttpClient)
            dataSourceFactory.setDefaultRequestProperties(headers)
            // inferContentType judges the format from the URI, so a path ending in .m3u8 gives
            // CONTENT_TYPE_HLS and uses the HLS factory, while an .mp4 path goes to the
            // progressive source. Chunkless preparation lets HLS prepare from playlist information
            // without first loading media chunks.
            val mediaSource = if (androidx.media3.common.util.Util.inferContentType(uri) == androidx.media3.common.C.CONTENT_TYPE_HLS) {
                androidx.media3.exoplayer.hls.HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(mediaItem)
            } else {
                androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem)
            }
            // The source is set before prepare. playWhenReady set to true starts playback as soon
            // as preparation finishes.
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
            Unit
        }
        9 -> {
            val isError = d as MutableState<*>
            val errorMessage = c as String
            val isPlaying = e as MutableState<*>
            val context = param as Context
            // apply returns the TextureView itself, so this branch yields a view sized to fill its
            // parent.
            android.view.TextureView(context).apply {
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The listener receives both state holders and the message, and any changes to the
                // error or playing state happen inside it rather than here.
                surfaceTextureListener = VideoSurfaceListener(
                    isError,
                    context,
                    errorMessage,
                    isPlaying
                )
            }
        }
        else -> {
            val onClick = c as () -> Any?
            val scope = d as CoroutineScope
            val requester = e as FocusRequester
            // onClick runs synchronously before the coroutine is launched, so its effects are
            // already in place when the launched block starts. The Job returned by launch is not
            // kept.
            onClick.invoke()
            Builders.launch(scope, null, null, SuspendBlock(requester, null, 6), 3)
            Unit
        }
    }
}
