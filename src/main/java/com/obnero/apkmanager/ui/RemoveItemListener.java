/*
 * Dialog button handler bound to one row of BackupActivity.
 */
package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

import com.obnero.apkmanager.struct.AppInfo;

/**
 * Removes one AppInfo from the backup list in memory and redraws the list; no file is touched.
 */
class RemoveItemListener implements DialogInterface.OnClickListener {

	final BackupActivity activity;
	private final AppInfo appInfo;

	RemoveItemListener(BackupActivity activity, AppInfo appInfo) {
		this.activity = activity;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Removal matches the stored AppInfo by equals(). The adapter must be told after the list
		// changes, or it shows stale rows.
		activity.appInfos.remove(appInfo);
		activity.appAdapter.notifyDataSetChanged();
	}
}
