package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.struct.AppInfo;

/**
 * Keeps the system app list in step with install and uninstall broadcasts.
 */
class SystemApkChangeReceiver extends BroadcastReceiver {

	final SystemApkActivity activity;

	SystemApkChangeReceiver(SystemApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.obnero.apkmanager.ACTION_INSTALL_APP")) {
			AppInfo app = (AppInfo) intent
					.getSerializableExtra("com.obnero.apkmanager.KEY_NP_INSTALL_APP");
			if (app != null) {
				String appPath = app.appPath;
				// Only apps under /system/ are put at the top of this list; other installs only trigger
				// a redraw.
				if (appPath.startsWith("/system/")) {
					activity.moveAppToTop(app);
				}
			}
			activity.appAdapter.notifyDataSetChanged();
		} else if (action.equals("com.obnero.apkmanager.ACTION_UNINSTALL_APP")) {
			String packageName = intent
					.getStringExtra("com.obnero.apkmanager.KEY_NP_UNINSTALL_APP");
			if (packageName != null) {
				// The uninstalled package, named by the extra, leaves the list; a missing extra only
				// triggers a redraw.
				activity.removeAppByPackage(packageName);
			}
			activity.appAdapter.notifyDataSetChanged();
		}
	}

}
