/*
 * Holds the single ImageLoaderImpl for the process. getInstance builds it on first use with
 * double-checked locking on the lock object, and the first successful call fixes the loader for
 * all later callers.
 */
package app.image.loader;

import android.content.Context;

import com.cylalix.me.TvApplication;

public final class ImageLoaderSingleton {
    public static ImageLoaderImpl instance;
    public static final ImageLoaderSingleton lock = new ImageLoaderSingleton();

    // Creates the shared loader once, preferring the application's own factory.
    public static final ImageLoaderImpl getInstance(Context context) {
        ImageLoaderImpl loader = instance;
        if (loader == null) {
            synchronized (lock) {
                // Reading again under the lock means a thread that waited while another built the
                // loader reuses that loader instead of building a second one.
                loader = instance;
                if (loader == null) {
                    Context applicationContext = context.getApplicationContext();
                    ImageLoaderFactory factory = applicationContext instanceof ImageLoaderFactory ? (ImageLoaderFactory) applicationContext : null;
                    if (factory != null) {
                        loader = ((TvApplication) factory).createImageLoader();
                    } else {
                        loader = new ImageLoaderBuilder(context).build();
                    }
                    instance = loader;
                }
            }
        }
        return loader;
    }
}
