/*
 * Binds one captured value c to seven single-argument helpers, covering clicks, marquee drawing
 * and placement, tooltip effects, borders, node traversal and scroll state. The tag decides both
 * how c is cast and what argument type is expected.
 */
package androidx.compose.foundation

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.TraversableNode

class y_2(val c: Any?, val b: Int) : (Any?) -> Any? {
    /**
     * Tags 0 to 5 have their own branches. Tag 6 or any other value reaches ScrollState.e, which
     * expects a Float, so y_2(state, 6).invoke(2f) casts c to ScrollState and passes 2f.
     */
    override fun invoke(param: Any?): Any? = when (b) {
        0 -> `ClickableNode$createPointerInputNodeIfNeeded$1`.a(c as ClickableNode, param as Offset)
        1 -> MarqueeModifierNode.b(c as ContentDrawScope, param as DrawScope)
        2 -> MarqueeModifierNode.a(c as Placeable, param as Placeable.PlacementScope)
        3 -> BasicTooltipKt.a(c as BasicTooltipState, param as DisposableEffectScope)
        4 -> BorderModifierNode.b(c as BorderModifierNode, param as CacheDrawScope)
        5 -> ClickableKt.a(c as kotlin.jvm.internal.a0_2, param as TraversableNode)
        else -> ScrollState.e(c as ScrollState, param as Float)
    }
}
