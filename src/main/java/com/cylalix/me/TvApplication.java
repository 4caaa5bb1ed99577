package com.cylalix.me;

import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;

import java.io.File;

@StabilityInferred(parameters = 0)
public final class TvApplication extends Application implements ImageLoaderFactory {
    public static final int $stable = 0;

    /**
     * The app-wide coil loader: a memory cache, a disk cache in cacheDir/image_cache, and the
     * server's cache headers not respected.
     */
    @Override
    public ImageLoader newImageLoader() {
        return new ImageLoader.Builder(this)
                .memoryCache(() -> new MemoryCache.Builder(this).build())
                .diskCache(() -> new DiskCache.Builder().directory(new File(getCacheDir(), "image_cache")).build())
                .respectCacheHeaders(false)
                .build();
    }
}
