/*
 * Supplies the default caches for ImageLoaderBuilder: invoke builds a memory cache when kind is 0
 * and returns a disk cache for any other kind. The disk cache is shared by the whole process. It
 * is stored in SingletonDiskCache.diskCache and created at most once under a lock on
 * SingletonDiskCache.INSTANCE, so every loader built through this path gets the same instance.
 */
package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import app.compose.functions.Supplier0;

import disk.DiskCache;
import disk.DiskCacheBuilder;

import files.FileHelpers;

import imageutil.Bitmaps;
import imageutil.SingletonDiskCache;

import java.io.File;

import memory.MemoryCacheBuilder;

import paths.PathSeparators;

import pathutil.PathConverter;

public final class ImageLoaderDependencyFactory implements Supplier0 {
    public final int kind;
    public final ImageLoaderBuilder builder;

    public ImageLoaderDependencyFactory(ImageLoaderBuilder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final Object invoke() {
        // The builder passes 0 for the memory cache and 1 for the disk cache; any value other than
        // 0 takes the disk path.
        switch (kind) {
            case 0:
                {
                    ImageLoaderBuilder builder = this.builder;
                    return new MemoryCacheBuilder(builder.appContext).build();
                }
            default:
                {
                    ImageLoaderBuilder builder = this.builder;
                    SingletonDiskCache lock = SingletonDiskCache.INSTANCE;
                    Context context = builder.appContext;
                    DiskCache diskCache;
                    // Checking and assigning inside the lock means two loaders created at the same
                    // moment still get one DiskCache rather than two over the same directory.
                    synchronized (lock) {
                        diskCache = SingletonDiskCache.diskCache;
                        if (diskCache == null) {
                            DiskCacheBuilder diskCacheBuilder = new DiskCacheBuilder();
                            Bitmap.Config[] configs = Bitmaps.CONFIGS;
                            File cacheDir = context.getCacheDir();
                            // The cache directory is required, so a null here stops creation with
                            // an exception; diskCache stays null, and a later call tries again.
                            if (cacheDir == null) {
                                throw new IllegalStateException("cacheDir == null");
                            }
                            // The cache directory is created first because the image subdirectory
                            // is resolved inside it.
                            cacheDir.mkdirs();
                            File file = FileHelpers.imageCacheDir(cacheDir);
                            String separator = PathSeparators.SEPARATOR;
                            diskCacheBuilder.directory = PathConverter.toPath(file);
                            diskCache = diskCacheBuilder.build();
                            SingletonDiskCache.diskCache = diskCache;
                        }
                    }
                    return diskCache;
                }
        }
    }
}
