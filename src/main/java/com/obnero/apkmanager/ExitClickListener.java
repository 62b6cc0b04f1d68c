/*
 * Confirms exit: unregisters the activity's title-bar receiver and prints any failure, then calls
 * superFinish so the activity really closes instead of showing the dialog again.
 */
package com.obnero.apkmanager;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (activity.receiver != null)
				activity.unregisterReceiver(activity.receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.superFinish();
	}
}
