package app.ui.common

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

class ProgressHolder(
    val rootLayout: FrameLayout,
    val overlay: FrameLayout,
    val progressBar: ProgressBar,
    val percentText: TextView,
    val statusText: TextView
) {

    /**
     * The value is not clamped, so 42 shows "42%" and 150 shows "150%".
     */
    fun setProgress(progress: Int) {
        progressBar.setProgress(progress)
        percentText.text = "$progress%"
    }

    /** Marks the status line as an error (red), after a failed download. */
    fun setError() {
        statusText.setTextColor(0xFFF44336.toInt())
    }
}
