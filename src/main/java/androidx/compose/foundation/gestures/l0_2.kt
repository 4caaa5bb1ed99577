/*
 * Forwards a captured Float c, two other values and the single argument to one of three helpers
 * chosen by b. Depending on the branch, the argument is read as a Long, an AnimationScope or a
 * ContentDrawScope.
 */
package androidx.compose.foundation.gestures

import androidx.compose.animation.core.AnimationScope
import androidx.compose.foundation.lazy.layout.LazyLayoutScrollScope
import androidx.compose.foundation.lazy.layout.LazyLayoutScrollScopeKt
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class l0_2(val c: Float, val d: Any?, val e: Any?, val b: Int) : (Any?) -> Any? {
    /**
     * Takes the state first and the Float second, then stores them as (c, d, e) with tag 0, which
     * selects the UpdatableAnimationState branch with a Long argument.
     */
    constructor(d: UpdatableAnimationState, c: Float, e: (Any?) -> Any?) : this(c, d, e, 0)

    override fun invoke(param: Any?): Any? = when (b) {
        0 -> UpdatableAnimationState.b(d as UpdatableAnimationState, c, e as (Any?) -> Any?, param as Long)
        1 -> LazyLayoutScrollScopeKt.b(c, d as kotlin.jvm.internal.b0, e as LazyLayoutScrollScope, param as AnimationScope<*, *>)
        else -> AndroidCursorHandle_androidKt.a(c, d as ImageBitmap, e as ColorFilter, param as ContentDrawScope)
    }
}
