package app.window.metrics

import android.content.Context
import android.view.WindowManager
import app.boot.WindowMetrics

class ContextWindowMetrics : DensityCompatHelper, WindowMetricsCalculator {

    override fun computeMetrics(context: Context, densityCompatHelper: DensityCompatHelper): WindowMetrics {
        // A UI context's own WindowManager is used. Any other context falls back to the
        // application context's.
        val windowManager = if (context.isUiContext) {
            context.getSystemService(WindowManager::class.java)
        } else {
            context.applicationContext.getSystemService(WindowManager::class.java)
        }
        val bounds = windowManager.currentWindowMetrics.bounds
        // This reads currentWindowMetrics a second time, so bounds and density come from separate
        // snapshots.
        val density = windowManager.currentWindowMetrics.density
        return WindowMetrics(bounds, density)
    }

    companion object {
        val DEFAULT: ContextWindowMetrics = ContextWindowMetrics()
        val COMPAT: ContextWindowMetrics = ContextWindowMetrics()
    }

    /**
     * This queries the given context directly, without the UI-context check used by
     * computeMetrics.
     */
    override fun getDensity2(context: Context): Float {
        return context.getSystemService(WindowManager::class.java).currentWindowMetrics.density
    }

}
