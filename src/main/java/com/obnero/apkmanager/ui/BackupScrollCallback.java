/*
 * Forwards checked count changes to BackupActivity's menu. The two-argument form first slides the
 * drawer open when an item was just checked, the drawer exists and it is closed.
 */
package com.obnero.apkmanager.ui;

class BackupScrollCallback implements ScrollCallback {

	final BackupActivity activity;

	BackupScrollCallback(BackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedCountChanged(boolean checked, int checkCounts) {
		if (activity.drawer != null && checked && !activity.drawer.isOpened()) {
			activity.drawer.animateOpen();
		}
		activity.setMenuSelection(checkCounts);
	}

	@Override
	public void onCheckedCountChanged(int checkCounts) {
		activity.setMenuSelection(checkCounts);
	}

}
