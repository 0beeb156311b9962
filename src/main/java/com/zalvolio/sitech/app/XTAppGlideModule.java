/*
 * App-wide Glide configuration. It sets the memory cache size from a screen-based calculation,
 * sets the log level, and turns off manifest module parsing.
 */
package com.zalvolio.sitech.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class XTAppGlideModule extends AppGlideModule {
	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
		super.applyOptions(context, builder);

		// Sizes are expressed as multiples of one screen's worth of pixels: two screens for the
		// memory cache and three for the bitmap pool.
		MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
				.setMemoryCacheScreens(2)
				.setBitmapPoolScreens(3)
				.build();
		// Only the calculator's memory cache size is passed to the builder here. The log level 4
		// equals android.util.Log.INFO.
		builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()))
				.setLogLevel(4);
	}

	/**
	 * Returning false stops Glide from loading modules declared in AndroidManifest, so only
	 * annotated modules apply.
	 */
	@Override
	public boolean isManifestParsingEnabled() {
		return false;
	}
}
