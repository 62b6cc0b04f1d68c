/*
 * Dialog handler that reloads the receiver box through loadApps, whatever button index it
 * receives.
 */
package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

class ReceiverBoxDialogClickListener implements DialogInterface.OnClickListener{
	
	final ReceiverBoxActivity activity;
	
	ReceiverBoxDialogClickListener(ReceiverBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadApps();
	}

}
