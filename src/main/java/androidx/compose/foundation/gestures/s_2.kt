/*
 * Forwards three captured values and two call arguments to one of two helpers. Tag 0 reads them as
 * drag-node values with an Offset, and any other tag reads them as scroll values with two Floats.
 */
package androidx.compose.foundation.gestures

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker

class s_2(val c: Any?, val d: Any?, val e: Any?, val b: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (b) {
        0 -> `DragGestureNode$initializePointerInputNode$1`.c(c as DragGestureNode, d as kotlin.jvm.internal.d0, e as VelocityTracker, p1 as PointerInputChange, p2 as Offset)
        else -> `ScrollableKt$semanticsScrollBy$2`.a(c as kotlin.jvm.internal.b0, d as ScrollingLogic, e as NestedScrollScope, p1 as Float, p2 as Float)
    }
}
