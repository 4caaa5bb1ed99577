/*
 * Carries five captured values and forwards them with one argument to either a mouse-wheel scroll
 * helper or an anchored-draggable factory.
 */
package androidx.compose.foundation.gestures

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec

class x(val c: Any?, val d: Any?, val e: Any?, val f: Any?, val g: Any?, val b: Int) : (Any?) -> Any? {
    /**
     * Tag 0 requires a Float argument. Any other tag reaches the anchored-draggable branch, which
     * passes param through without a cast.
     */
    override fun invoke(param: Any?): Any? = when (b) {
        0 -> `MouseWheelScrollingLogic$dispatchMouseWheelScroll$3`.a(c as MouseWheelScrollingLogic, d as kotlin.jvm.internal.e0, e as kotlin.jvm.internal.b0, f as ScrollingLogic, g as kotlin.jvm.internal.a0_2, param as Float)
        else -> AnchoredDraggableState.Companion.h(c as (Any?) -> Any?, d as () -> Any?, e as AnimationSpec<Float>, f as DecayAnimationSpec<Float>, g as (Any?) -> Any?, param)
    }
}
