/*
 * Configures Universal Image Loader with one shared option set that caches in memory and on disk.
 * The set is the default and is also passed explicitly by the adapters.
 */
package com.zenmenix.investor.tv.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载配置
 */
public class CXImageLoader {
	public static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Must run before any displayImage call, because the singleton will not load images until it
	 * is initialised.
	 */
	public static void initConfig(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(mOptions).build();
		ImageLoader.getInstance().init(config);
	}
}
