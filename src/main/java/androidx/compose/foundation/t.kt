/*
 * Wraps two single-argument callbacks whose tag comes only from the public constructors: the Rect
 * form fixes tag 0 and the FloatArray form fixes tag 1. The primary constructor is private, so no
 * other tag can be created.
 */
package androidx.compose.foundation

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.MultiParagraph
import androidx.compose.ui.text.ParagraphInfo
import java.io.Serializable

class t private constructor(val b: Int, val c: Long, val d: Any?, val e: Serializable, val f: Any?) : (Any?) -> Any? {
    /**
     * Both constructors store the Long in c. The value placed in e must be Serializable to fit
     * that field.
     */
    constructor(c: Long, d: FloatArray, e: kotlin.jvm.internal.c0_2, f: kotlin.jvm.internal.b0) : this(1, c, d, e, f)

    constructor(d: Rect, e: kotlin.jvm.internal.e0, c: Long, f: ColorFilter) : this(0, c, d, e, f)

    override fun invoke(param: Any?): Any? = when (b) {
        0 -> {
            val rect = d as Rect
            val ref = e as kotlin.jvm.internal.e0
            val colorFilter = f as ColorFilter
            val scope = param as ContentDrawScope
            // The captured Long c is passed between the ref and the color filter, together with
            // the draw scope from the call.
            BorderModifierNode.c(rect, ref, c, colorFilter, scope)
        }
        else -> MultiParagraph.b(c, d as FloatArray, e as kotlin.jvm.internal.c0_2, f as kotlin.jvm.internal.b0, param as ParagraphInfo)
    }
}
