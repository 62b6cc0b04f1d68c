package com.obnero.wifiap.server;

import android.app.Activity;
import android.os.Bundle;

import com.obnero.apkmanager.R;

/**
 * Sends the chosen apps over Wi-Fi.
 */
public class WifiApServerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_wifi_ap_server_activity_layout);
	}
}
