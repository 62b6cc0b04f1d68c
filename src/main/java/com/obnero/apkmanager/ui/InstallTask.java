/*
 * Installs one APK off the main thread. onPreExecute posts a start toast and notification; the
 * background step renames the file for InstallManager and installs it. onInstallFinished then
 * renames it back and reports success or failure under the same notification id. On success it
 * also stores an incremented install count in preferences.
 */
package com.obnero.apkmanager.ui;

import android.os.AsyncTask;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.root.InstallManager;
import com.obnero.root.result.InstallResult;

class InstallTask extends AsyncTask<Void, Void, InstallResult> {
	
	final InstallActivity activity;
	
	private final String packageName;
	private final String appName;
	private final String installPath;
	String installSource = "";
	
	InstallTask(InstallActivity activity, final String packageName, final String appName, final String installPath) {
		this.activity = activity;
		this.packageName = packageName;
		this.appName = appName;
		this.installPath = installPath;
	}
	
	@Override
	protected InstallResult doInBackground(Void... params) {
		return runInstall();
	}
	
	@Override
	protected void onPostExecute(InstallResult result) {
		onInstallFinished(result);
	}
	
	@Override
	protected void onPreExecute() {
		
		// Picks an id from 0 to 999 (a random 0.4567 gives 456) and records it by package name, so
		// the finish step finds this task's id even if another task has since overwritten
		// activity.installId.
		activity.installId = (int) (Math.random() * 1000);
		activity.installIds.put(packageName, activity.installId);		
		
		ToastUtils.showMessageRes(activity, R.string.start_install);
		NotificationHelper.showTextNotification(
				activity, 
				activity.installId, 
				R.drawable.menu_install_24, 
				appName, 
				activity.getString(R.string.start_install, appName));
		
		super.onPreExecute();
	}

	/**
	 * Runs on the background thread. installSource is kept so renameBack can use it
	 * after the install.
	 */
	protected InstallResult runInstall(Void... params) {
		installSource = activity.renameWithoutSpaces(installPath);
		return InstallManager.getInstance().installApp(installSource);
	}

	protected void onInstallFinished(InstallResult result) {

		// The file is renamed back first, whatever the result.
		activity.renameBack(installPath, installSource);		
		// Relies on the entry put in onPreExecute; without that entry, unboxing null throws.
		activity.installId = activity.installIds.get(packageName);		

		if (result.isSuccess()) {
			activity.showInstallSuccess(appName, packageName, activity.installId);
			recordInstallCount();
		} else {
			activity.showInstallFailure(appName, packageName, result.getMessage(), activity.installId);
		}

		super.onPostExecute(result);
	}

	/**
	 * Writes installedCount plus one, so 7 is stored as 8; commit writes synchronously.
	 */
	private void recordInstallCount() {
		
		activity.preferences.edit().putInt(AppShareApplication.installedCountKey,
				AppShareApplication.installedCount + 1).commit();
	}

	
}
