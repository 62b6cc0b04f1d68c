/*
 * Bridges a dialog button to a Callback.
 */
package com.obnero.apkmanager.actions;

import android.content.DialogInterface;

class CallbackClickListener implements DialogInterface.OnClickListener {
	private final Callback callback;

	CallbackClickListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null callback is allowed, and the button then only closes the dialog.
		if (callback != null) {
			callback.onConfirm();
		}
	}
}
