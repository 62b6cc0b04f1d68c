/*
 * Dialog button handler for BackupActivity that calls loadApps for every button, because the which
 * argument is never checked.
 */
package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

class BackupDialogClickListener implements DialogInterface.OnClickListener {

	final BackupActivity activity;

	BackupDialogClickListener(BackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadApps();
	}

}
