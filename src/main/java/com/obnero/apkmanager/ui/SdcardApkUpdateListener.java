/*
 * When a task completes, reloads the SD card list and then removes the list's footer view; the
 * result object is ignored.
 */
package com.obnero.apkmanager.ui;

import com.obnero.apkmanager.task.TaskCallback;

class SdcardApkUpdateListener implements TaskCallback{
	
	final SdcardApkActivity activity;
	
	SdcardApkUpdateListener(SdcardApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object obj) {
		activity.refreshAppList();
		activity.appListView.removeFooterView(activity.footerView);
	}

}
