/*
 * Shares one captured c between the horizontal and vertical drag-gesture helpers. Tag 0 picks
 * horizontal and any other tag picks vertical, and both receive the pointer change and the Float
 * delta unchanged.
 */
package androidx.compose.foundation.gestures

import androidx.compose.ui.input.pointer.PointerInputChange

class o_2(val c: kotlin.jvm.internal.b0, val b: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (b) {
        0 -> `DragGestureDetectorKt$detectHorizontalDragGestures$5`.a(c, p1 as PointerInputChange, p2 as Float)
        else -> `DragGestureDetectorKt$detectVerticalDragGestures$5`.a(c, p1 as PointerInputChange, p2 as Float)
    }
}
