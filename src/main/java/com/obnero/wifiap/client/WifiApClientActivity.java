package com.obnero.wifiap.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.struct.AppInfo;

import java.util.ArrayList;

/**
 * Receives apps over Wi-Fi.
 */
public class WifiApClientActivity extends Activity {
	static ArrayList<AppInfo> appList = new ArrayList<AppInfo>();

	Context context;
	String action = "";
	ClientHandler handler;
	ProgressBar progressBar;
	TextView speedText;
	TextView statusText;
	int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_wifi_ap_client_activity_layout);
		context = this;
		handler = new ClientHandler(this);
	}

	void onFileDownloaded(int index, String path) {
	}
}
