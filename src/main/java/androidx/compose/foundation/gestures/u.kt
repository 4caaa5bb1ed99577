/*
 * Sends one argument and two captured values to one of seven helpers. Unlike the neighbouring
 * classes, the tag b comes first in the constructor.
 */
package androidx.compose.foundation.gestures

import androidx.compose.animation.core.AnimationScope

class u(val b: Int, val c: Any?, val d: Any?) : (Any?) -> Any? {
    /**
     * The argument type follows the tag: 0 to 2 expect a DragEvent.DragDelta, 3 and 4 an
     * AnimationScope, 5 a Throwable, and every other tag a Long.
     */
    override fun invoke(param: Any?): Any? = when (b) {
        0 -> `Draggable2DNode$drag$2`.a(c as Drag2DScope, d as Draggable2DNode, param as DragEvent.DragDelta)
        1 -> `DraggableNode$drag$2`.a(c as DragScope, d as DraggableNode, param as DragEvent.DragDelta)
        2 -> `ScrollableNode$drag$2$1`.a(c as NestedScrollScope, d as ScrollingLogic, param as DragEvent.DragDelta)
        3 -> `TransformableStateKt$animateBy$3`.a(c as kotlin.jvm.internal.e0, d as TransformScope, param as AnimationScope<*, *>)
        4 -> `TransformableStateKt$animatePanBy$2`.a(c as kotlin.jvm.internal.d0, d as TransformScope, param as AnimationScope<*, *>)
        5 -> BringIntoViewRequestPriorityQueue.a(c as BringIntoViewRequestPriorityQueue, d as ContentInViewNode.Request, param as Throwable)
        else -> UpdatableAnimationState.a(c as UpdatableAnimationState, d as (Any?) -> Any?, param as Long)
    }
}
