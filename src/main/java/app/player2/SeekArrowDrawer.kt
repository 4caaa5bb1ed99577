/*
 * Serves as either a size callback or a drawer for a pair of seek arrows, chosen once by kind.
 * Kinds 0 and 2 expect a DrawScope and draw two equal triangles side by side, centred
 * horizontally, pointing right when direction is above 0 and left otherwise; any other kind
 * expects an IntSize and only writes its height into direction. Passing the other argument type
 * fails the cast with ClassCastException.
 */
package app.player2

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntSize

/**
 * 快进/快退箭头绘制。
 *  kind 0: 用 ShortVideoComposables 的图形在 Canvas 上绘制两个图形
 *  kind 2: 用本包的图形函数绘制
 *  其他:   把布局尺寸的高度记到 direction
 * direction 大于 0 时画快进箭头,否则画快退箭头。
 */
class SeekArrowDrawer(
    private val kind: Int,
    private val direction: MutableIntState,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // Kinds other than 0 and 2 store the layout height in direction. A height of 0 therefore
        // selects the left-triangle shapes in the drawing kinds.
        if (kind != 0) {
            if (kind == 2) {
                val drawScope = p1 as DrawScope
                val width = drawScope.size.width
                val height = drawScope.size.height
                val barWidth = width * 0.3f
                val gap = width * 0.06f
                val top = height * 0.18f
                val bottom = height * 0.82f
                val centerY = height * 0.5f
                // Two bars and one gap span 66% of the width, so leftX centres them: width 100 and
                // height 50 give barWidth 30, gap 6, leftX 17, the second triangle at 53 ending at
                // 83, with top 9, centerY 25 and bottom 41.
                val leftX = (width - (barWidth * 2 + gap)) / 2.0f
                // drawRightTriangle takes top before the width while drawLeftTriangle takes the
                // width before top; the calls in both drawing kinds follow that order.
                if (direction.intValue > 0) {
                    ShortVideoComposables.drawRightTriangle(
                        drawScope,
                        top,
                        barWidth,
                        centerY,
                        bottom,
                        leftX
                    )
                    ShortVideoComposables.drawRightTriangle(
                        drawScope,
                        top,
                        barWidth,
                        centerY,
                        bottom,
                        leftX + barWidth + gap
                    )
                } else {
                    ShortVideoComposables.drawLeftTriangle(
                        drawScope,
                        barWidth,
                        top,
                        centerY,
                        bottom,
                        leftX
                    )
                    ShortVideoComposables.drawLeftTriangle(
                        drawScope,
                        barWidth,
                        top,
                        centerY,
                        bottom,
                        leftX + barWidth + gap
                    )
                }
            } else {
                // 记录布局高度
                direction.intValue = (p1 as IntSize).height
            }

            // Returning keeps kind 2 and the size kinds out of the kind 0 code below, which would
            // cast p1 to DrawScope and fail for an IntSize.
            return
        }

        // Same geometry as kind 2, with direction read once into forward.
        val forward = direction.intValue > 0
        val drawScope = p1 as DrawScope
        val width = drawScope.size.width
        val height = drawScope.size.height
        val w = width * 0.3f
        val gap = width * 0.06f
        val top = height * 0.18f
        val bottom = height * 0.82f
        val centerY = height * 0.5f
        val startX = (width - (2 * w + gap)) / 2.0f
        if (forward) {
            ShortVideoComposables.drawRightTriangle(drawScope, top, w, centerY, bottom, startX)
            ShortVideoComposables.drawRightTriangle(
                drawScope,
                top,
                w,
                centerY,
                bottom,
                startX + w + gap
            )
        } else {
            ShortVideoComposables.drawLeftTriangle(drawScope, w, top, centerY, bottom, startX)
            ShortVideoComposables.drawLeftTriangle(
                drawScope,
                w,
                top,
                centerY,
                bottom,
                startX + w + gap
            )
        }
    }
}
