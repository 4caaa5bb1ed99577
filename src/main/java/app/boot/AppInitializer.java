package app.boot;

import android.os.Build;

import app.window.metrics.ContextWindowMetrics;
import app.window.metrics.DensityCompatHelper;
import app.window.metrics.WindowMetricsProvider;

import support.CollectionUtils;

/**
 * Boot step that chooses the window-metrics helper once, at construction, from the running SDK
 * level.
 */
public final class AppInitializer implements BootStep {

  public final DensityCompatHelper service;

  public AppInitializer() {
    // API 34 and newer get their own implementation.
    this.service =
        Build.VERSION.SDK_INT >= 34
            ? ContextWindowMetrics.DEFAULT
            : WindowMetricsProvider.FALLBACK;
    CollectionUtils.fromArray(new Integer[] {1, 2, 4, 8, 16, 32, 64, 128});
  }
}
