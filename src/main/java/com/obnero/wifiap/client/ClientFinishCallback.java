/*
 * Dialog callback that finishes the client activity reached through its handler once the user
 * confirms.
 */
package com.obnero.wifiap.client;

import com.obnero.apkmanager.actions.Callback;

class ClientFinishCallback implements Callback {
	final ClientHandler handler;

	ClientFinishCallback(ClientHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onConfirm() {
		handler.activity.finish();
	}

}
