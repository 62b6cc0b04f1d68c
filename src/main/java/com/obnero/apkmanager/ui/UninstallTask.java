/*
 * Uninstalls a regular app by package name through InstallManager on a worker thread. Before the
 * task starts, a random id from 0 to 999 is stored in the activity's uninstallId and in
 * uninstallIds under the package name, and startUninstall receives the app name and that id.
 * Afterwards the result is shown as a toast, a success is recorded, and NotificationHelper cancels
 * the notification under the saved id.
 */
package com.obnero.apkmanager.ui;

import android.os.AsyncTask;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.root.InstallManager;
import com.obnero.root.result.InstallResult;

class UninstallTask extends AsyncTask<Void, Void, InstallResult> {

	final UnInstallActivity activity;
	private final String packageName;
	private final String appName;

	UninstallTask(UnInstallActivity activity, String packageName, String appName) {
		this.activity = activity;
		this.packageName = packageName;
		this.appName = appName;

	}

	@Override
	protected void onPreExecute() {
		// The cast truncates, so even Math.random() of 0.9999 gives 999 and never 1000.
		activity.uninstallId = (int) (Math.random() * 1000);
		activity.uninstallIds.put(packageName, activity.uninstallId);
		activity.startUninstall(this.appName, activity.uninstallId);
		super.onPreExecute();
	}

	@Override
	protected InstallResult doInBackground(Void... params) {
		return InstallManager.getInstance().uninstallApp(packageName);
	}

	@Override
	protected void onPostExecute(InstallResult result) {
		if (result.isSuccess()) {
			ToastUtils.showMessageRes(activity, R.string.uninstall_complete);
			activity.recordUninstall();
		} else {
			ToastUtils.showMessageRes(activity, R.string.uninstall_fail);
		}
		// Reloads this package's own id, because uninstallId may belong to a later task by now.
		activity.uninstallId = activity.uninstallIds.get(packageName);
		NotificationHelper.cancelNotification(activity, activity.uninstallId);
		super.onPostExecute(result);
	}

}
