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
		// With no secondary storage, hasSecondSdcard is cleared, which hides the second storage line in
		// MainActivity.
		final String secondSdcard = StorageUtils.getSecondaryStoragePath(context);
		if (TextUtils.isEmpty(secondSdcard))
			AppShareApplication.hasSecondSdcard = false;
		else {
			try {
				// The secondary card counts only if a file can be made on it.
				final File file = new File(secondSdcard, "test.tmp");
				file.createNewFile();
				file.deleteOnExit();
				AppShareApplication.secondSdcardPath = secondSdcard + "/";
				AppShareApplication.hasSecondSdcard = true;

			} catch (Exception e) {
				e.printStackTrace();
				AppShareApplication.secondSdcardPath = "";
				AppShareApplication.hasSecondSdcard = false;
			}
		}
		return null;
	}

}
