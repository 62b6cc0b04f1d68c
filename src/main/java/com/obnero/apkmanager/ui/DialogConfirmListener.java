/*
 * Dialog button handler that reloads SdcardApkActivity's apps through loadApps; the which argument
 * is ignored, so any button does this.
 */
package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

	final SdcardApkActivity activity;

	DialogConfirmListener(SdcardApkActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.loadApps();
	}

}
