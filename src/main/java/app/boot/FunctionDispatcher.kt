package app.boot

import androidx.compose.animation.core.*
import androidx.compose.foundation.content.internal.*
import androidx.compose.foundation.draganddrop.*
import androidx.compose.foundation.lazy.*
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

// Shared one-argument function; [param] selects which body runs.
internal class FunctionDispatcher(private val param: Int) : (Any?) -> Any? {

    /**
     * Each branch casts p1 to the type its body expects, and a wrong argument type throws
     * ClassCastException. Any param outside 0 to 28 falls to the last branch, which requires an
     * Int.
     */
    override fun invoke(p1: Any?): Any? = when (param) {

        // Branch 0 returns its argument unchanged once the cast succeeds.
        0 -> { val r = (p1 as ParamThunk)
            r }

        1 -> { val v = p1 as AnimationVector
            AnimationKt.b(v) }

        2 -> { val v = p1 as AnimationVector
            AnimationKt.a(v) }

        3 -> { val s = p1 as AnimationScope
            SuspendAnimationKt.f(s) }

        4 -> { val s = p1 as AnimationScope
            SuspendAnimationKt.i(s) }

        5 -> { val s = p1 as AnimationScope
            SuspendAnimationKt.b(s) }

        6 -> { val s = p1 as SeekableTransitionState
            TransitionKt.d(s) }

        // Erasure means this cast checks only for Function0; the Unit return type is not verified
        // here.
        7 -> { val fn = p1 as Function0<Unit>
            TransitionKt.c(fn) }

        // p1 must be a boxed Float. An Int or Double fails the cast and is not converted.
        8 -> { val f = p1 as Float
            VectorConvertersKt.e(f) }

        9 -> { val i = p1 as Int
            VectorConvertersKt.l(i) }

        10 -> { val v = p1 as AnimationVector1D
            VectorConvertersKt.f(v) }

        // Dp, DpOffset, Size, Offset, IntOffset and IntSize are value classes, so p1 arrives boxed
        // and the cast unboxes it.
        11 -> { val d = p1 as Dp
            VectorConvertersKt.b(d) }

        12 -> { val v = p1 as AnimationVector1D
            VectorConvertersKt.d(v) }

        13 -> { val d = p1 as DpOffset
            VectorConvertersKt.g(d) }

        14 -> { val v = p1 as AnimationVector2D
            VectorConvertersKt.i(v) }

        15 -> { val s = p1 as Size
            VectorConvertersKt.c(s) }

        16 -> { val v = p1 as AnimationVector2D
            VectorConvertersKt.o(v) }

        17 -> { val s = p1 as Offset
            VectorConvertersKt.p(s) }

        18 -> { val v = p1 as AnimationVector2D
            VectorConvertersKt.n(v) }

        19 -> { val o = p1 as IntOffset
            VectorConvertersKt.k(o) }

        20 -> { val v = p1 as AnimationVector2D
            VectorConvertersKt.m(v) }

        21 -> { val s = p1 as IntSize
            VectorConvertersKt.a(s) }

        22 -> { val v = p1 as AnimationVector2D
            VectorConvertersKt.h(v) }

        23 -> { val r = p1 as Rect
            VectorConvertersKt.r(r) }

        24 -> { val v = p1 as AnimationVector4D
            VectorConvertersKt.q(v) }

        25 -> { val v = p1 as AnimationVector1D
            VectorConvertersKt.j(v) }

        26 -> { val ev = p1 as DragAndDropEvent
            ReceiveContentDragAndDropNode_androidKt.a(ev) }

        27 -> { val ev = p1 as ContentDrawScope
            CacheDrawScopeDragShadowCallback.a(ev) }

        28 -> { val ev = p1 as Placeable.PlacementScope
            LazyListMeasureKt.a(ev) }

        else -> { val ev = p1 as Int
            LazyListScope.q(ev) }

    }
}
