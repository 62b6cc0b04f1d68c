/*
 * Applies install and uninstall broadcasts to DataApkActivity's list, then asks the activity to
 * refresh its empty state.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.struct.AppInfo;

/**
 * Keeps the installed app list in step with install and uninstall broadcasts.
 */
class InstallReceiver extends BroadcastReceiver {

	final DataApkActivity activity;

	InstallReceiver(DataApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.obnero.apkmanager.ACTION_INSTALL_APP")) {
			// The whole AppInfo travels as a Serializable extra. A missing extra gives null and is
			// skipped.
			AppInfo app = (AppInfo) intent
					.getSerializableExtra("com.obnero.apkmanager.KEY_NP_INSTALL_APP");
			// Only apps under /data/ belong to this list.
			if (app != null && app.appPath.startsWith("/data/")) {
				activity.addAppToTop(app);
			}
		} else if (action.equals("com.obnero.apkmanager.ACTION_UNINSTALL_APP")) {
			String packageName = intent
					.getStringExtra("com.obnero.apkmanager.KEY_NP_UNINSTALL_APP");
			if (packageName != null) {
				// Only the package name is sent, and the activity finds the row by it. A missing
				// name changes nothing.
				activity.removeAppByPackage(packageName);
			}
		}
		// Runs for every action received, so the empty message follows the list after either
		// change.
		activity.updateEmptyState();
	}
}
