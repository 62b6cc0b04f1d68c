/*
 * Opens SystemApkActivity when the installed list's header is tapped.
 */
package com.obnero.apkmanager.ui;

import android.content.Intent;
import android.view.View;

/**
 * The header of the installed app list counts the system apps; a tap opens their list.
 */
class HeaderClickListener implements View.OnClickListener {

	final DataApkActivity activity;

	HeaderClickListener(DataApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// An explicit Intent started from the activity itself.
		activity.startActivity(new Intent(activity, SystemApkActivity.class));
	}
}
