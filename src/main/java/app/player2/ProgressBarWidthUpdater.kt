/*
 * Resizes the program progress widgets to the current program text width. The container's first
 * child takes that width, and the progress bar takes that width times ratio.
 */
package app.player2

import com.cylalix.me.ui.activity.PlayerActivity

/** PlayerActivity 节目进度条宽度更新 Runnable：容器内首个子视图宽度同当前节目文本，进度条宽度为文本宽度 × ratio。 */
@Suppress("unused")
internal class ProgressBarWidthUpdater(
    private val activity: PlayerActivity, private val ratio: Float
) : Runnable {
    override fun run() {
        // View width is 0 before layout, so both widths end up 0 if this runs too early.
        val textWidth = activity.currentProgramText.width
        val parent = activity.programProgressBar.parent
        // If the parent is not a FrameLayout, nothing is resized.
        val container = parent as? android.widget.FrameLayout
        if (container != null) {
            val contentView = container.getChildAt(0)
            if (contentView != null) {
                val layoutParams = contentView.layoutParams as android.widget.FrameLayout.LayoutParams
                layoutParams.width = textWidth
                contentView.layoutParams = layoutParams
            }
            val fillParams =
                activity.programProgressBar.layoutParams as android.widget.FrameLayout.LayoutParams
            // For example, text width 300 and ratio 0.4 give 120 px; toInt drops any fraction.
            fillParams.width = (textWidth * ratio).toInt()
            activity.programProgressBar.layoutParams = fillParams
        }
    }
}
