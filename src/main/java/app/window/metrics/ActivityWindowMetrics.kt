package app.window.metrics

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.WindowManager
import app.boot.WindowMetrics

/** Window metrics providers for Activity and non-Activity contexts. */
class ActivityWindowMetrics : ActivityWindowMetricsProvider, WindowMetricsCalculator {

    /**
     * Bounds of this activity's current window, read fresh on every call.
     */
    override fun currentBounds(activity: Activity): Rect {
        return activity.getSystemService(WindowManager::class.java).currentWindowMetrics.bounds
    }

    /**
     * Two distinct instances. The class holds no state, so both behave identically.
     */
    companion object {
        val DEFAULT = ActivityWindowMetrics()
        val COMPAT = ActivityWindowMetrics()
    }

    override fun computeMetrics(context: Context, densityCompatHelper: DensityCompatHelper): WindowMetrics {
        val windowManager = context.getSystemService(WindowManager::class.java)
        // Density comes from the context's resources, not from the window metrics.
        val density = context.resources.displayMetrics.density
        return WindowMetrics(windowManager.currentWindowMetrics.bounds, density)
    }

}
