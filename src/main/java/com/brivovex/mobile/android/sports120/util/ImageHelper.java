package com.brivovex.mobile.android.sports120.util;

import com.brivovex.mobile.android.sports120.R;
import com.brivovex.mobile.android.sports120.Sports120Application;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader access: the loader, initialised once with the application context, and
 * the display options of segment rows and data cards.
 */
public class ImageHelper {

	public static synchronized ImageLoader getImageLoader() {
		// Synchronized so the init check and init run once even when the first calls come from two
		// threads.
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The application context, since the loader outlives any single screen.
			imageLoader.init(ImageLoaderConfiguration.createDefault(Sports120Application.getAppContext()));
		}
		return imageLoader;
	}

	public static DisplayImageOptions getDefaultDisplayOptions(ImageScaleType scaleType) {
		return buildDisplayOptions(scaleType, R.drawable.placeholder_default);
	}

	/**
	 * For the large featured image: no placeholder, so the row keeps its size from the image.
	 */
	public static DisplayImageOptions getAdaptiveDisplayOptions(ImageScaleType scaleType) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(scaleType)
				.build();
	}

	public static DisplayImageOptions buildDisplayOptions(ImageScaleType scaleType, int placeholderDrawableRes) {
		// One placeholder covers loading, an empty URI and a failed load.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderDrawableRes)
				.showImageForEmptyUri(placeholderDrawableRes)
				.showImageOnFail(placeholderDrawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(scaleType)
				.build();
	}
}
