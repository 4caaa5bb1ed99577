/*
 * Gives a row a pressed look when the finger goes down, then restores its state colours when the
 * finger lifts or the gesture is cancelled, and clicks the row only on lift. Each event looks up
 * the row's child views by tag again, and null-safe calls skip any child that is missing or of
 * another type. The restored colours come from four flags fixed at construction, so a new listener
 * is needed whenever the row's state changes.
 */
package app.player2

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 列表行的按下/抬起高亮，抬起时触发点击。
 */
class TabTouchHighlighter(
    private val selectedBackground: GradientDrawable,
    private val normalBackground: GradientDrawable,
    private val selected: Boolean,
    private val active: Boolean,
    private val focused: Boolean,
    private val dimmed: Boolean
) : View.OnTouchListener {
    /**
     * Returns true for every action so the row keeps getting the gesture; the click therefore
     * comes only from performClick on lift. Other actions, such as ACTION_MOVE, change nothing, so
     * the pressed look stays while the finger moves.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val row = view as LinearLayout
        val name = row.findViewWithTag<TextView>("name")
        val indicator = row.findViewWithTag<View>("indicator") as? IndicatorView
        val programTitle = row.findViewWithTag<TextView>("program_title")
        val progressBg = row.findViewWithTag<View>("program_progress_bg")
        val progress = row.findViewWithTag<View>("program_progress")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                row.background = selectedBackground
                name?.setTextColor(Color.WHITE)
                // Setting the indicator's paint colour does not redraw it, so invalidate follows
                // each colour change.
                indicator?.paint?.setColor(Color.WHITE)
                indicator?.invalidate()
                programTitle?.setTextColor(Color.WHITE)
                (progressBg?.background as? GradientDrawable)?.setColor(0x55FFFFFF)
                (progress?.background as? GradientDrawable)?.setColor(Color.WHITE)
            }
            MotionEvent.ACTION_UP -> {
                row.background = normalBackground
                name?.setTextColor(
                    when {
                        // The checks are ordered: an unselected row is grey even if active. For
                        // example, selected=false with active=true gives 0xFF888888, while
                        // selected=true, active=false and focused=true gives 0xFFF5A623.
                        !selected -> 0xFF888888.toInt()
                        active -> Color.WHITE
                        focused -> 0xFFF5A623.toInt()
                        dimmed -> Color.WHITE
                        else -> 0xFFE0E0E0.toInt()
                    }
                )
                indicator?.paint?.setColor(if (active) Color.WHITE else 0xFFF5A623.toInt())
                indicator?.invalidate()
                programTitle?.setTextColor(
                    if (active) Color.WHITE else (if (focused) 0xFFFFBE4D.toInt() else 0xFFE0E0E0.toInt())
                )
                (progressBg?.background as? GradientDrawable)?.setColor(if (active) 0x55FFFFFF else 0xFF888888.toInt())
                (progress?.background as? GradientDrawable)?.setColor(if (active) Color.WHITE else if (focused) 0xFFFFBE4D.toInt() else 0xFFE0E0E0.toInt())
                row.performClick()
            }
            // Restores the same colours as ACTION_UP but does not call performClick, so a gesture
            // taken over by a parent ends without a click.
            MotionEvent.ACTION_CANCEL -> {
                row.background = normalBackground
                name?.setTextColor(
                    when {
                        !selected -> 0xFF888888.toInt()
                        active -> Color.WHITE
                        focused -> 0xFFF5A623.toInt()
                        dimmed -> Color.WHITE
                        else -> 0xFFE0E0E0.toInt()
                    }
                )
                indicator?.paint?.setColor(if (active) Color.WHITE else 0xFFF5A623.toInt())
                indicator?.invalidate()
                programTitle?.setTextColor(
                    if (active) Color.WHITE else (if (focused) 0xFFFFBE4D.toInt() else 0xFFE0E0E0.toInt())
                )
                (progressBg?.background as? GradientDrawable)?.setColor(if (active) 0x55FFFFFF else 0xFF888888.toInt())
                (progress?.background as? GradientDrawable)?.setColor(if (active) Color.WHITE else if (focused) 0xFFFFBE4D.toInt() else 0xFFE0E0E0.toInt())
            }
        }
        return true
    }
}
