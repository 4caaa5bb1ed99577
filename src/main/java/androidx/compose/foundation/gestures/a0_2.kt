/*
 * Bundles four two-argument callbacks behind one function type. The tag b picks the target, and c,
 * d and both call arguments are cast to the types that branch needs, so a tag paired with the
 * wrong values fails with ClassCastException.
 */
package androidx.compose.foundation.gestures

import androidx.compose.ui.geometry.Offset
import java.io.Serializable

class a0_2(val c: Serializable, val d: Any?, val b: Int) : (Any?, Any?) -> Any? {
    /**
     * The arguments are reordered, so a0_2(scope, ref) stores ref in c and scope in d with tag 3,
     * and invoke falls through to the else branch.
     */
    constructor(d: AnchoredDragScope, c: kotlin.jvm.internal.b0) : this(c, d, 3)

    override fun invoke(p1: Any?, p2: Any?): Any? = when (b) {
        0 -> `ScrollExtensionsKt$animateScrollBy$2`.a(c as kotlin.jvm.internal.b0, d as ScrollScope, p1 as Float, p2 as Float)
        1 -> `ScrollExtensionsKt$animateScrollBy$4`.a(c as kotlin.jvm.internal.d0, d as Scroll2DScope, p1 as Offset, p2 as Offset)
        2 -> `Scrollable2DKt$semanticsScrollBy$2`.a(c as kotlin.jvm.internal.d0, d as NestedScrollScope, p1 as Offset, p2 as Offset)
        else -> AnchoredDraggableKt.f(d as AnchoredDragScope, c as kotlin.jvm.internal.b0, p1 as Float, p2 as Float)
    }
}
