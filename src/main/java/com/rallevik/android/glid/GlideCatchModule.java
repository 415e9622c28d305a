/*
 * Configures Glide before first use: applyOptions swaps the default disk cache for one in the
 * app's internal cache folder, and registerComponents adds nothing.
 */
package com.rallevik.android.glid;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.rallevik.android.glid.config.GlideCatchConfig;

/**
 * Puts Glide's disk cache where GlideCatchConfig says; registered in the manifest.
 */
public class GlideCatchModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // GlideCatchUtil measures this same subfolder, so both must keep using GLIDE_CATCH_DIR;
        // GLIDE_CATCH_SIZE is the cache's size limit in bytes.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context,
                GlideCatchConfig.GLIDE_CATCH_DIR, GlideCatchConfig.GLIDE_CATCH_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
