/*
 * Load task callback that ignores the result and only redraws SystemApkActivity's list through its
 * adapter.
 */
package com.obnero.apkmanager.ui;

import com.obnero.apkmanager.task.TaskCallback;

class SystemApkDataListener implements TaskCallback {

	final SystemApkActivity activity;

	SystemApkDataListener(SystemApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object result) {
		activity.appAdapter.notifyDataSetChanged();
	}

}
