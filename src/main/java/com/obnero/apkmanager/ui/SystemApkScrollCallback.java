/*
 * Passes checked counts to SystemApkActivity's applyMenuSelection. When the two-argument form
 * reports a new check and the drawer exists and is closed, the drawer is animated open first.
 */
package com.obnero.apkmanager.ui;

class SystemApkScrollCallback implements ScrollCallback {

	final SystemApkActivity activity;

	SystemApkScrollCallback(SystemApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedCountChanged(boolean checked, int checkCounts) {
		if (activity.drawer != null && checked && !activity.drawer.isOpened()) {
			activity.drawer.animateOpen();
		}
		activity.applyMenuSelection(checkCounts);
	}

	@Override
	public void onCheckedCountChanged(int checkCounts) {
		activity.applyMenuSelection(checkCounts);
	}

}
