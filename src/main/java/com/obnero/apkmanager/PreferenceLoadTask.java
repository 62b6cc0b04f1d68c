/*
 * Loads every stored setting into static fields of AppShareApplication on a background thread,
 * using a default for each key never saved. It also registers the application as a listener for
 * later preference changes. Other classes, such as MainActivity and SdCardCheckTask's readers, use
 * these statics, so anything read before this task finishes still holds the fields' earlier
 * values.
 */
package com.obnero.apkmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

class PreferenceLoadTask extends AsyncTask {
	final AppShareApplication application;
	private final Context context;

	PreferenceLoadTask(AppShareApplication app, Context context) {
		this.application = app;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The preferences object is kept on the application, which is also registered as listener
		// here, so it is notified of later edits.
		application.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		application.preferences.registerOnSharedPreferenceChangeListener(this.application);
		// Boolean flags default to false, except hide_unlaunch_apps and show_icons, which default
		// to true.
		AppShareApplication.pinToNotify = application.preferences.getBoolean("pin_to_notify", false);
		AppShareApplication.hideUnlaunchApps = application.preferences.getBoolean("hide_unlaunch_apps", true);
		AppShareApplication.showIcons = application.preferences.getBoolean("show_icons", true);
		AppShareApplication.iconAutoManage = application.preferences.getBoolean("icon_auto_manage", false);
		// Both paths fall back to the folders built in StoragePaths under the external storage
		// root.
		AppShareApplication.backupPath = application.preferences.getString("backup_path", StoragePaths.backupPath);
		AppShareApplication.receiverBoxPath = application.preferences.getString("receiver_box_path",
				StoragePaths.receiveBoxPath);
		AppShareApplication.deleteSourceFile = application.preferences.getBoolean("delete_source_file", false);
		// Each list's sort order defaults to 2 when it was never saved.
		AppShareApplication.backupSortOrder = application.preferences.getInt(AppShareApplication.backupSortKey, 2);
		AppShareApplication.sdcardSortOrder = application.preferences.getInt(AppShareApplication.sdcardSortKey, 2);
		AppShareApplication.systemSortOrder = application.preferences.getInt(AppShareApplication.systemSortKey, 2);
		AppShareApplication.dataSortOrder = application.preferences.getInt(AppShareApplication.dataSortKey, 2);
		AppShareApplication.receiverBoxSortOrder = application.preferences.getInt(AppShareApplication.receiverBoxSortKey, 2);
		// This is the tab index saved by MainActivity.onPause; the default 0 selects the first
		// tab.
		AppShareApplication.currentTab = application.preferences.getInt(AppShareApplication.currentTabKey, 0);
		AppShareApplication.ignoreCase = application.preferences.getBoolean("ignore_case", false);
		AppShareApplication.bluetoothSharePatch = application.preferences.getBoolean("bluetooth_share_patch", false);
		AppShareApplication.root = application.preferences.getBoolean("root", false);
		AppShareApplication.rootInstall = application.preferences.getBoolean("root_install", false);
		AppShareApplication.rootUninstall = application.preferences.getBoolean("root_uninstall", false);
		AppShareApplication.rootSystemAppUninstall = application.preferences.getBoolean("root_systemapp_uninstall", false);
		// These running counters start at 0 on a fresh install.
		AppShareApplication.installedCount = application.preferences.getInt(AppShareApplication.installedCountKey, 0);
		AppShareApplication.uninstalledCount = application.preferences.getInt(AppShareApplication.uninstalledCountKey, 0);
		AppShareApplication.deletedCount = application.preferences.getInt(AppShareApplication.deletedCountKey, 0);
		AppShareApplication.backupedCount = application.preferences.getInt(AppShareApplication.backupedCountKey, 0);

		return null;
	}

}
