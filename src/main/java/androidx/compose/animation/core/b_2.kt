/*
 * Packs a selector and two captured values into one no-argument function object. invoke switches
 * on the selector: selectors 0 to 11 cast both captures and forward them to a static helper, while
 * the later branches compute their result inline, such as a list index, a settings file, a scroll
 * flag or a callback run. Any selector above 15 runs the final branch.
 */
package androidx.compose.animation.core

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemProviderKt
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.SelectionManager_androidKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManager_androidKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ControlledComposition
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NextFrameEndCallbackQueue
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.State
import androidx.compose.runtime.retain.RetainKt
import androidx.compose.runtime.retain.RetainedValueHolder
import androidx.compose.runtime.retain.RetainedValuesStore
import androidx.compose.runtime.tooling.CompositionErrorContextImpl
import androidx.compose.ui.focus.FocusRequester
import player.UiState
import q.r0_2
import java.io.File
import kotlin.jvm.internal.e0
import kotlinx.coroutines.channels.Channel
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream

/**
 * b picks the branch and never changes after construction; c and d must hold the types that branch
 * casts to, or invoke throws at the cast.
 */
public class b_2(
    @JvmField val b: Int,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (b) {
            0 -> AnimateAsStateKt.a(c as Channel<Any?>, d as Any?)
            1 -> LazyStaggeredGridItemProviderKt.a(c as State<*>, d as LazyStaggeredGridState)
            2 -> TextFieldSelectionState.f(c as TextFieldSelectionState, d as Handle?)
            3 -> SelectionManager_androidKt.f(c as SelectionManager, d as MutableState<*>)
            4 -> TextFieldSelectionManager_androidKt.k(c as TextFieldSelectionManager, d as MutableState<*>)
            5 -> ComposerImpl.f(c as androidx.compose.runtime.ComposerImpl, d as MovableContentStateReference)
            6 -> NextFrameEndCallbackQueue.a(c as NextFrameEndCallbackQueue, d as Function0<Any?>)
            7 -> Recomposer.e(c as r0_2, d as ControlledComposition)
            8 -> RetainKt.a(c as RetainedValueHolder, d as RetainedValuesStore)
            9 -> CompositionErrorContextImpl.a(c as CompositionErrorContextImpl, d)
            10 -> Http2Connection.ReaderRunnable.c(c as Http2Connection, d as Http2Stream)
            11 -> Http2Connection.ReaderRunnable.a(c as Http2Connection, d as e0)
            // The result is the larger of the stored index and the index of the item M0 returns
            // from the visible items, 0 when it returns null; e.g. stored 5 and item index 8 give
            // 8, stored 5 and null give 5. The state itself is only read here, never written.
            12 -> {
                val listState = c as LazyListState
                val indexState = d as MutableIntState
                val info = n3.q_2.M0(listState.layoutInfo.visibleItemsInfo) as LazyListItemInfo?
                val i = info?.index ?: 0
                Math.max(indexState.intValue, i)
            }
            13 -> {
                val context = c as android.content.Context
                d as y0.a_2
                // The path is resolved against the application context's files directory, so it is
                // the same whichever context was captured.
                File(context.getApplicationContext().getFilesDir(), "datastore/tv_settings.preferences_pb")
            }
            // True only when loading has finished, the content can scroll, it has left the top and
            // it is within 80 of the end; e.g. maxValue 1000 and value 930 leave 70, giving true,
            // while value 900 leaves 100, giving false.
            14 -> {
                val uiState = c as UiState
                val scrollState = d as ScrollState
                (!uiState.isLoading && scrollState.maxValue > 0 && scrollState.value > 0 && scrollState.maxValue - scrollState.value <= 80)
            }
            // Whatever the callback returns is dropped and Unit is returned instead.
            15 -> {
                (c as Function1<String, Any?>).invoke(d as String)
                Unit
            }
            else -> {
                // The action runs first and focus is requested afterwards; a null requester skips
                // the focus step and nothing else.
                val action = c as Function0<Any?>
                val focusRequester = d as FocusRequester?
                action.invoke()
                focusRequester?.requestFocus()
                Unit
            }
        }
}
