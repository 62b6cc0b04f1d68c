package com.obnero.apkmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obnero.apkmanager.parse.StorageUtils;

import java.io.File;

class SdCardCheckTask extends AsyncTask {
	final AppShareApplication application;
	private final Context context;

	SdCardCheckTask(AppShareApplication app, Context context) {
		this.application = app;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// With no secondary storage, debugMode is cleared, which hides the second storage line in
		// MainActivity.
		final String sSecondSdcard = StorageUtils.getSecondaryStoragePath(context);
		if (TextUtils.isEmpty(sSecondSdcard))
			AppShareApplication.debugMode = false;
		else {
			try {
				// The secondary card counts only if a file can be made on it.
				final File file = new File(sSecondSdcard, "test.tmp");
				file.deleteOnExit();
				file.createNewFile();
				file.deleteOnExit();
				AppShareApplication.signature = sSecondSdcard + "/";
				AppShareApplication.debugMode = true;

			} catch (Exception e) {
				e.printStackTrace();
				AppShareApplication.signature = "";
				AppShareApplication.debugMode = false;
			}
		}
		return null;
	}

}
