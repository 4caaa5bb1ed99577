/*
 * Packs four captured values and a selector into one single-argument function object. invoke casts
 * the captures to the types its branch expects, appends the call argument as the last parameter,
 * and forwards all five to a static helper.
 */
package androidx.compose.animation.core

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.a0_2
import kotlin.jvm.internal.b0
import kotlinx.coroutines.CoroutineScope

public class a_2(
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val f: Any?,
    @JvmField val b: Int,
) : Function1<Any?, Any?> {
    /**
     * Selector 0 takes the animatable path and any other value takes the infinite-transition path;
     * a capture of the wrong type makes the cast throw before any helper runs.
     */
    override fun invoke(p1: Any?): Any? =
        when (b) {
            0 -> `Animatable$runAnimation$2`.a(
                c as Animatable<Any?, AnimationVector>,
                d as AnimationState<Any?, AnimationVector>,
                e as Function1<Any?, Any?>?,
                f as a0_2,
                p1 as AnimationScope<Any?, AnimationVector>,
            )
            else -> `InfiniteTransition$run$1$1`.a(
                c as MutableState<Long>,
                d as InfiniteTransition,
                e as b0,
                f as CoroutineScope,
                p1 as Long,
            )
        }

}
