/*
 * Captures c and a TransformScope and forwards them with the AnimationScope argument. Tag 0 goes
 * to the rotate helper and any other tag goes to the zoom helper.
 */
package androidx.compose.foundation.gestures

import androidx.compose.animation.core.AnimationScope

class k0_2(val c: kotlin.jvm.internal.b0, val d: TransformScope, val b: Int) : (Any?) -> Any? {
    override fun invoke(param: Any?): Any? = when (b) {
        0 -> `TransformableStateKt$animateRotateBy$2`.a(c, d, param as AnimationScope<*, *>)
        else -> `TransformableStateKt$animateZoomBy$3`.a(c, d, param as AnimationScope<*, *>)
    }
}
