/*
 * Handles the button of the hotspot connection failure dialog by sending the user to pick a Wi-Fi
 * network by hand.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;

class WifiConnectClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final String singleApSsid;

	WifiConnectClickListener(Context context, String singleApSsid) {
		this.context = context;
		this.singleApSsid = singleApSsid;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		// This action opens the system Wi-Fi picker, and the toast then formats singleApSsid into
		// the please_connect_wifiap text.
		intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		context.startActivity(intent);
		ToastUtils.showMessage(context,
				context.getString(R.string.please_connect_wifiap, singleApSsid));
	}
}
