/*
 * Holds up to four captured values and a tag, and forwards them with the single call argument to
 * the helper the tag selects. Any tag other than 0 or 1 reaches the last branch.
 */
package androidx.compose.foundation.gestures

import androidx.compose.animation.core.AnimationScope
import coroutines.Job

class i(val c: Any?, val d: Any?, val e: Any?, val f: Any?, val b: Int) : (Any?) -> Any? {
    /**
     * The parameters arrive as (c, d, f, e) but are stored as (c, d, e, f) with tag 2, so e holds
     * the function and f the NestedScrollScope that the else branch casts.
     */
    constructor(c: kotlin.jvm.internal.b0, d: MouseWheelScrollingLogic, f: NestedScrollScope, e: (Any?) -> Any?) : this(c, d, e, f, 2)

    override fun invoke(param: Any?): Any? = when (b) {
        0 -> `ContentInViewNode$launchAnimation$2$1`.e(c as ContentInViewNode, d as UpdatableAnimationState, e as Job, f as NestedScrollScope, param as Float)
        1 -> `DefaultFlingBehavior$performFling$2`.a(c as kotlin.jvm.internal.b0, d as ScrollScope, e as kotlin.jvm.internal.b0, f as DefaultFlingBehavior, param as AnimationScope<*, *>)
        else -> MouseWheelScrollingLogic.a(c as kotlin.jvm.internal.b0, d as MouseWheelScrollingLogic, f as NestedScrollScope, e as (Any?) -> Any?, param as AnimationScope<*, *>)
    }
}
