/*
 * Connects check changes in the list to DataApkActivity's drawer and selection mode.
 */
package com.obnero.apkmanager.ui;

/**
 * Scroll callback for the installed app screen that opens the drawer once something is checked.
 */
class ItemActionHandler implements ScrollCallback {

	final DataApkActivity activity;

	ItemActionHandler(DataApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedCountChanged(boolean checked, int checkCounts) {
		// Opens the drawer only when an item was just checked, the drawer exists and it is closed.
		// Unchecking never closes it here.
		if (activity.drawer != null && checked && !activity.drawer.isOpened()) {
			activity.drawer.animateOpen();
		}
		activity.setSelectionMode(checkCounts);
	}

	@Override
	public void onCheckedCountChanged(int checkCounts) {
		// This overload has no checked flag, so it leaves the drawer alone.
		activity.setSelectionMode(checkCounts);
	}
}
