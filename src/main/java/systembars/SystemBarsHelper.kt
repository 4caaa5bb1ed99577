package systembars

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Full-screen system bars for the compose activities: the window draws behind the bars, which stay
 * hidden until a swipe shows them for a moment.
 */
class SystemBarsHelper(window: Window) {

    private val controller = WindowCompat.getInsetsController(window, window.decorView)

    /** Hides the status and navigation bars. */
    fun hideSystemBars() {
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    /** A swipe from the edge shows the hidden bars for a moment. */
    fun showTransientBarsBySwipe() {
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    companion object {
        fun setup(window: Window, decorFitsSystemWindows: Boolean) {
            WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
        }
    }
}
