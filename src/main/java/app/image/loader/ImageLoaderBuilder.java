/*
 * Assembles an ImageLoaderImpl from a context plus optional memory and disk cache factories. The
 * constructor fills in defaults, and callers may replace memoryCacheFactory, diskCacheFactory or
 * defaults before calling build. For each cache left null, build falls back to
 * ImageLoaderDependencyFactory, with kind 0 for memory and kind 1 for disk.
 */
package app.image.loader;

import android.content.Context;

import app.compose.thunks.ProviderThunk;

import collections.EmptyEpisodeList;

import core.Lazy;

import decode.DecodePolicy;

import imageutil.DefaultOptions;
import imageutil.LoaderOptions;

import request.RequestDefaults;

import util.CollectionUtils;

public final class ImageLoaderBuilder {
    public final Context appContext;
    public Lazy diskCacheFactory;
    public LoaderOptions defaults;
    public Lazy memoryCacheFactory;
    public final RequestDefaults requestDefaults;

    public ImageLoaderBuilder(Context context) {
        // Keeps the application context rather than the passed one, so the loader does not hold a
        // shorter-lived context such as an activity.
        this.appContext = context.getApplicationContext();
        this.requestDefaults = DefaultOptions.DEFAULT;
        this.memoryCacheFactory = null;
        this.diskCacheFactory = null;
        this.defaults = new LoaderOptions(true, true, true, 4, DecodePolicy.RESPECT_PERFORMANCE);
    }

    public final ImageLoaderImpl build() {
        Lazy memoryCache;
        Lazy diskCache;
        Lazy configuredMemoryCache = this.memoryCacheFactory;
        if (configuredMemoryCache == null) {
            // When no memory cache is set, the kind-0 factory builds one on first use, reading
            // appContext from this builder.
            memoryCache = CollectionUtils.lazy(new ImageLoaderDependencyFactory(this, 0));
        } else {
            memoryCache = configuredMemoryCache;
        }
        Lazy configuredDiskCache = this.diskCacheFactory;
        if (configuredDiskCache == null) {
            diskCache = CollectionUtils.lazy(new ImageLoaderDependencyFactory(this, 1));
        } else {
            diskCache = configuredDiskCache;
        }
        ImageLoaderOptions options = new ImageLoaderOptions(EmptyEpisodeList.INSTANCE, EmptyEpisodeList.INSTANCE, EmptyEpisodeList.INSTANCE, EmptyEpisodeList.INSTANCE, EmptyEpisodeList.INSTANCE);
        // All five option lists are the same EmptyEpisodeList.INSTANCE.
        return new ImageLoaderImpl(this.appContext, this.requestDefaults, memoryCache, diskCache, CollectionUtils.lazy(new ProviderThunk(17)), options, this.defaults);
    }
}
