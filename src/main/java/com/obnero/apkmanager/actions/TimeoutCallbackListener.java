package com.obnero.apkmanager.actions;

import android.content.DialogInterface;

class TimeoutCallbackListener implements DialogInterface.OnClickListener {
	private final Callback callback;

	TimeoutCallbackListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.onConfirm();
		}
	}
}
