package app.player2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** The bar that marks the playing channel's row in the channel panel; TabTouchHighlighter recolours it through [paint]. */
class IndicatorView(context: Context) : View(context) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        val radius = width / 2f
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
    }
}
