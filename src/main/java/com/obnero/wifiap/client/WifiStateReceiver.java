/*
 * Passes each Wi-Fi scan or network-state broadcast to WifiApClientActivity, recording the
 * broadcast's action and starting the downloads once the current SSID is the sender's.
 */
package com.obnero.wifiap.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the Wi-Fi while the receiver joins the sender's network; once on it, the downloads
 * start.
 */
class WifiStateReceiver extends BroadcastReceiver {
	final WifiApClientActivity activity;

	WifiStateReceiver(WifiApClientActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.action = intent.getAction();
		if (activity.onSenderWifi()) {
			activity.startDownloads();
		}
	}
}
