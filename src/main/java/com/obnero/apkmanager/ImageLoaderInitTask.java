/*
 * Initialises the shared ImageLoader singleton on a background thread. Its configuration uses
 * thread priority 3, keeps one cached size per image in memory, caps the memory cache at 15
 * percent of available memory and serves the newest requests first; the task returns null.
 */
package com.obnero.apkmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

class ImageLoaderInitTask extends AsyncTask {
	private final Context context;

	ImageLoaderInitTask(Context context) {
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this.context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(15)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		ImageLoader.getInstance().init(imageLoaderConfiguration);
		return null;
	}
}
