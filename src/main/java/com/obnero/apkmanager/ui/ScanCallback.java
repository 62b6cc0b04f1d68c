/*
 * Ends the loading state of the installed app screen once its scan task reports back.
 */
package com.obnero.apkmanager.ui;

import com.obnero.apkmanager.task.TaskCallback;

/**
 * When the installed app scan finishes, the loading footer goes and the list or its empty text
 * shows; the result is not used.
 */
class ScanCallback implements TaskCallback {

	final DataApkActivity activity;

	ScanCallback(DataApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object result) {
		// Removed first, so the loading footer is gone whichever of the list or the empty text
		// updateEmptyState then shows.
		activity.listView.removeFooterView(activity.loadingFooter);
		activity.updateEmptyState();
	}
}
