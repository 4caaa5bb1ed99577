/*
 * Packs a selector and two captured values into one single-argument function object, so one class
 * can serve many different callbacks. invoke switches on the selector, casts the captures and the
 * call argument to the types that branch expects, and either forwards all three to a static helper
 * or runs the work inline: overlay and toast changes, observer registration, app launch and
 * player-view creation. Any selector above 26 runs the final branch, which calls a string
 * callback.
 */
package androidx.compose.animation.core

import android.os.Bundle
import android.os.Parcel
import android.widget.FrameLayout
import androidx.compose.foundation.contextmenu.ContextMenuAreaKt
import androidx.compose.foundation.contextmenu.ContextMenuState
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.selection.Selection
import androidx.compose.foundation.text.selection.SelectionContainerKt
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.SelectionManagerKt
import androidx.compose.foundation.text.selection.SelectionManager_androidKt
import androidx.compose.runtime.ControlledComposition
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.changelist.Operations
import androidx.compose.runtime.saveable.serialization.SerializableSaverKt
import androidx.compose.runtime.snapshots.`SnapshotStateList$Companion$CREATOR$1`
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.text.font.TypefaceRequestCache
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.home.ui.HomeDesktopScreen
import home.LifecycleObserverDisposable
import app.player.VodDetailViewModel
import app.player2.ListenerDisposable
import playback.setOverlayShown
import app.ui.common.ProgressHolder
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import observers.DispatchingObserver
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.VodDetailComposeActivity
import kotlinx.coroutines.CoroutineScope
import okhttp3.internal.cache.DiskLruCache
import java.io.IOException
import q.r0_2

/**
 * b fixes the branch for the object's whole life; c, d and the call argument must match that
 * branch's casts, or invoke throws at the cast before any work is done.
 */
public class i(
    @JvmField val b: Int,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
) : Function1<Any?, Any?> {
    /**
     * In the forwarding branches the captures come first and the call argument last, except 17,
     * where the first EditCommand is a capture and the second is the argument.
     */
    override fun invoke(p1: Any?): Any? =
        when (b) {
            0 -> InfiniteTransitionKt.b(
                c as InfiniteTransition,
                d as InfiniteTransition.TransitionAnimationState<Any?, AnimationVector>,
                p1 as DisposableEffectScope,
            )
            1 -> SuspendAnimationKt.c(
                c as Function2<Object, AnimationScope<Object, AnimationVector>, Unit>,
                d as TwoWayConverter<Object, AnimationVector>,
                p1 as AnimationScope<Object, AnimationVector>,
            )
            2 -> Transition.b(
                c as CoroutineScope,
                d as Transition<Any?>,
                p1 as DisposableEffectScope,
            )
            3 -> TransitionKt.e(
                c as Transition<Object>,
                d as Transition<Object>,
                p1 as DisposableEffectScope,
            )
            4 -> TransitionKt.h(
                c as Transition<Object>,
                d as Transition.DeferredAnimation<Object, AnimationVector>,
                p1 as DisposableEffectScope,
            )
            5 -> TransitionKt.g(
                c as Transition<Object>,
                d as Transition.TransitionAnimationState<Float, AnimationVector1D>,
                p1 as DisposableEffectScope,
            )
            6 -> ContextMenuAreaKt.c(
                c as Function0<Any?>,
                d as ContextMenuState,
                p1 as Offset,
            )
            7 -> SelectionContainerKt.l(
                c as CoroutineScope,
                d as Clipboard,
                p1 as AnnotatedString,
            )
            8 -> SelectionManager.b(
                c as SelectionManager,
                d as Function1<Any?, Unit>,
                p1 as Selection?,
            )
            9 -> SelectionManagerKt.b(
                c as SelectionManager,
                d as ContextMenuState,
                p1 as ContextMenuScope,
            )
            10 -> SelectionManager_androidKt.h(
                c as SelectionManager,
                d as android.content.Context,
                p1 as TextContextMenuBuilderScope,
            )
            11 -> Recomposer.g(
                c as Recomposer,
                d as Throwable,
                p1 as Throwable,
            )
            12 -> Recomposer.b(
                c as ControlledComposition,
                d as r0_2?,
                p1,
            )
            13 -> Operations.a(
                c as Operations,
                d as String,
                p1,
            )
            // The call argument may be null here, since it is cast to a nullable Int.
            14 -> `SnapshotStateList$Companion$CREATOR$1`.a(
                c as Parcel,
                d as ClassLoader?,
                p1 as Int?,
            )
            15 -> FontFamilyResolverImpl.c(
                c as FontFamilyResolverImpl,
                d as TypefaceRequest,
                p1 as Function1<Object, Unit>,
            )
            16 -> TypefaceRequestCache.a(
                c as TypefaceRequestCache,
                d as TypefaceRequest,
                p1 as TypefaceResult,
            )
            17 -> EditProcessor.a(
                c as EditCommand,
                d as EditProcessor,
                p1 as EditCommand,
            )
            // Calls removeCallbacks on field b of the first capture with the captured runnable;
            // the Throwable argument only has to pass its cast and does not change what is
            // removed.
            18 -> {
                val contextType = c as m4.d_2
                val runnable = d as androidx.media3.common.u
                val e = p1 as Throwable
                contextType.b.removeCallbacks(runnable)
                Unit
            }
            // The IOException argument is nullable, so a null argument is passed through to the
            // helper as is.
            19 -> DiskLruCache.Editor.a(
                c as DiskLruCache,
                d as DiskLruCache.Editor,
                p1 as IOException?,
            )
            // Both holder fields must really be FrameLayouts or the casts throw; the overlay is
            // removed before the toast appears, so the error shows without it.
            20 -> {
                val holder = c as ProgressHolder
                val activity = d as MainActivity
                val s = p1 as String
                (holder.rootLayout as FrameLayout).removeView(holder.overlay as FrameLayout)
                val rootLayout = activity.rootLayout
                // The message is shown as an error toast for 2000 ms on the activity's root
                // layout.
                DialogHelper.showToast(rootLayout, activity, s, 2000L, ToastType.ERROR)
                Unit
            }
            // Registers a new observer built from the view model through field b of the activity,
            // then returns a ListenerDisposable holding the same activity and listener as the
            // effect's result. Each run registers a fresh observer object.
            21 -> {
                val activity = c as VodDetailComposeActivity
                val viewModel = d as VodDetailViewModel
                val scope = p1 as DisposableEffectScope
                val listener = DispatchingObserver(viewModel, 1)
                activity.b.a(listener)
                ListenerDisposable(1, activity, listener)
            }
            // The overlay flag is cleared before the callback runs, so the callback already sees
            // it hidden.
            22 -> {
                val callback = c as Function1<VodEpisode, Unit>
                val state = d as MutableState<Boolean>
                val episode = p1 as VodEpisode
                setOverlayShown(state, false)
                callback.invoke(episode)
                Unit
            }
            // The view is built from the captured context, not from the call argument. It shows no
            // controller, paints black behind and over the video while nothing is drawn, and
            // cannot take focus in either touch or non-touch mode.
            23 -> {
                val context = c as android.content.Context
                val player = d as ExoPlayer
                val ex = p1 as android.content.Context
                val view = PlayerView(context)
                view.setUseController(false)
                view.setResizeMode(0)
                view.setPlayer(player)
                view.setBackgroundColor(android.graphics.Color.BLACK)
                view.setShutterBackgroundColor(android.graphics.Color.BLACK)
                view.setFocusable(false)
                view.setFocusableInTouchMode(false)
                view
            }
            24 -> SerializableSaverKt.a(
                c as u4.a_2,
                d as r1.d_2,
                p1 as Bundle,
            )
            // The launch intent can be null for a package with no launchable activity; then
            // nothing starts, but the flag is still set to false in both cases.
            25 -> {
                val context = c as android.content.Context
                val state = d as MutableState<Boolean>
                val s = p1 as String
                val launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(s)
                if (launchIntentForPackage != null) {
                    context.startActivity(launchIntentForPackage)
                }
                HomeDesktopScreen.setBooleanState(state, false)
                Unit
            }
            // Adds a new observer built from the flag to the owner's lifecycle, then returns a
            // LifecycleObserverDisposable holding the owner, that observer and the flag.
            26 -> {
                val owner = c as androidx.lifecycle.v
                val state = d as MutableState<Boolean>
                p1 as DisposableEffectScope
                val listener = DispatchingObserver(state, 2)
                owner.lifecycle.a(listener)
                LifecycleObserverDisposable(owner, listener, state)
            }
            else -> {
                val callback = c as Function1<String, Unit>
                val s = d as String
                val offset = p1 as Offset
                callback.invoke(s)
                Unit
            }
        }
}
