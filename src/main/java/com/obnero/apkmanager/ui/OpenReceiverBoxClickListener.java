/*
 * Click handler that opens ReceiverBoxActivity through SdcardApkActivity's context field, with a
 * plain intent that carries no extras; the clicked view is not used.
 */
package com.obnero.apkmanager.ui;

import android.content.Intent;
import android.view.View;

class OpenReceiverBoxClickListener implements android.view.View.OnClickListener {

	final SdcardApkActivity activity;

	OpenReceiverBoxClickListener(SdcardApkActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity.context, ReceiverBoxActivity.class);
		activity.context.startActivity(intent);
	}

}
