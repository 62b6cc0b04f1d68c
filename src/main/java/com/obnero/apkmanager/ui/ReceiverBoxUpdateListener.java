/*
 * Reloads the receiver box list when a task completes; the result object is ignored.
 */
package com.obnero.apkmanager.ui;

import com.obnero.apkmanager.task.TaskCallback;

class ReceiverBoxUpdateListener implements TaskCallback{
	
	final ReceiverBoxActivity activity;
	
	ReceiverBoxUpdateListener(ReceiverBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object obj) {
		activity.refreshAppList();
	}

}
