package app.player2

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import app.ui.dialog.DialogHelper
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.PlayerActivity

/**
 * Runs one UI step on the player activity, chosen by action code: 0 moves the program hint, 1
 * returns to the main screen, any other value scrolls the lists and refreshes the hint.
 */
class PlayerAction(
    private val activity: PlayerActivity,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                // Reposition program hint floating view to right edge of channel panel
                if (activity.programHintView.visibility == View.VISIBLE) {
                    val lp = activity.programHintView.layoutParams as? android.widget.FrameLayout.LayoutParams
                        ?: android.widget.FrameLayout.LayoutParams(
                            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                    // Height is still 0 before the first layout pass, so fall back to the measured
                    // height.
                    val hintH = if (activity.programHintView.height > 0) activity.programHintView.height
                               else activity.programHintView.measuredHeight
                    // Vertically center the hint on the panel when both heights are known
                    val panel = activity.channelPanelView
                    // Example: panel top 100, panel height 300, hint 60 gives 100 + (300 - 60) / 2
                    // = 220. If either height is unknown, the hint aligns to the panel top.
                    val panelCenterY = if (panel.height > 0 && hintH > 0) panel.top + (panel.height - hintH) / 2 else panel.top
                    lp.leftMargin = panel.right + DialogHelper.dpToPx(activity, 8f)
                    // A negative top is clamped to 0.
                    lp.topMargin = if (panelCenterY >= 0) panelCenterY else 0
                    activity.programHintView.layoutParams = lp
                }
            }
            1 -> {
                // Go to MainActivity in a new, cleared task
                val intent = Intent(activity, MainActivity::class.java).apply {
                    // CLEAR_TASK takes effect only with NEW_TASK. Together they drop the existing
                    // task, so Back cannot return to the player.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
                activity.finish()
            }
            else -> {
                // Scroll channel and category into view, then refresh the program hint
                activity.scrollChannelIntoView()
                activity.scrollCategoryIntoView()
                activity.updateProgramHint()
            }
        }
    }
}
