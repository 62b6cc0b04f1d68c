/*
 * Task completion callback for BackupActivity that ignores the result object and calls
 * updateListOrEmpty.
 */
package com.obnero.apkmanager.ui;

import com.obnero.apkmanager.task.TaskCallback;

class BackupDataListener implements TaskCallback {

	final BackupActivity activity;

	BackupDataListener(BackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object result) {
		activity.updateListOrEmpty();
	}

}
