/*
 * Turns two broadcast actions into title bar refreshes on the MainActivity it was built with, and
 * ignores any other action. The receiver keeps that activity for as long as it exists, and it
 * calls back into it on each broadcast.
 */
package com.obnero.apkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes MainActivity's title bar: the app count or the free storage sizes, as the action asks.
 */
class TitleBarUpdateReceiver extends BroadcastReceiver {
	final MainActivity activity;

	TitleBarUpdateReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Comparing from the literal side means a null action matches neither branch instead of
		// throwing.
		if ("com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT".equals(action)) {
			activity.updateApkCount();
		} else if ("com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE".equals(action)) {
			activity.updateStorageSizes(context);
		}
	}
}
