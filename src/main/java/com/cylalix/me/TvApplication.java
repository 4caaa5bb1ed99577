package com.cylalix.me;

import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;

import app.image.loader.ImageLoaderFactory;
import app.image.loader.e_2;
import app.image.loader.l_2;

import m0.CollectionUtils;

import r2.h_2;

import s2.FactoryLambda;

@StabilityInferred(parameters = 0)
public final class TvApplication extends Application implements ImageLoaderFactory {
    public static final int stabilityParameter = 0;

    /**
     * Builds the loader from an e_2 bound to this application; c and d get FactoryLambda variants
     * 0 and 1.
     */
    public final l_2 a() {
        e_2 builder = new e_2(this);
        builder.c = CollectionUtils.lazy(new FactoryLambda(this, 0));
        builder.d = CollectionUtils.lazy(new FactoryLambda(this, 1));
        // Same options as the builder's, with the third flag turned off.
        h_2 defaults = builder.e;
        h_2 tunedDefaults = new h_2(
                defaults.a,
                defaults.b,
                false,
                defaults.d,
                defaults.e);
        // Replaces the builder's options before a() builds the result.
        builder.e = tunedDefaults;
        return builder.a();
    }
}
