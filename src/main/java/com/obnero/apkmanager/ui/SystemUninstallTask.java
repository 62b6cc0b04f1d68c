/*
 * Uninstalls a system app by its file path through InstallManager on a worker thread, while
 * startUninstall is given the app name and a random id. That id is kept in the activity's
 * uninstallIds map under the package name. onPostExecute uses the map to find the id again after
 * other tasks have reset uninstallId, then shows a toast with the result, records a success and
 * cancels the notification under that id.
 */
package com.obnero.apkmanager.ui;

import android.os.AsyncTask;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.root.InstallManager;
import com.obnero.root.result.InstallResult;

class SystemUninstallTask extends AsyncTask<Void, Void, InstallResult> {

	final UnInstallActivity activity;
	private final String packageName;
	private final String appName;
	private final String uninstallPath;

	SystemUninstallTask(UnInstallActivity activity, String packageName,
			String appName, String uninstallPath) {
		this.activity = activity;
		this.packageName = packageName;
		this.appName = appName;
		this.uninstallPath = uninstallPath;

	}

	@Override
	protected void onPreExecute() {
		// Math.random() lies in [0, 1) and the cast truncates, so the id falls in 0 to 999; for
		// example, 0.4273 times 1000 becomes 427.
		activity.uninstallId = (int) (Math.random() * 1000);
		// The id is stored per package because another task may overwrite uninstallId before
		// this one ends.
		activity.uninstallIds.put(packageName, activity.uninstallId);
		activity.startUninstall(this.appName, activity.uninstallId);
		super.onPreExecute();
	}

	@Override
	protected InstallResult doInBackground(Void... params) {
		return InstallManager.getInstance().uninstallSystemApp(uninstallPath);

	}

	@Override
	protected void onPostExecute(InstallResult result) {
		activity.uninstallId = activity.uninstallIds.get(packageName);
		if (result.isSuccess()) {
			ToastUtils.showMessageRes(activity,
					R.string.uninstall_system_complete);
			activity.recordUninstall();
		} else {
			ToastUtils.showMessageRes(activity, R.string.uninstall_fail);
		}
		NotificationHelper.cancelNotification(activity, activity.uninstallId);
		super.onPostExecute(result);
	}

}
