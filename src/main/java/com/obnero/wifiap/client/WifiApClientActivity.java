/*
 * Joins the sender's open Wi-Fi network named in the scanned QR text, then queues a download of
 * every listed app from the sender's host. onCreate parses the text into ssid, host and the static
 * appList. joinSender either starts the downloads at once or registers WifiStateReceiver, connects
 * and posts a delayed timeout message to ClientHandler. startDownloads runs only once, whichever
 * path calls it, and cancels that timeout; onDestroy unregisters the receiver and drops any
 * pending timeout.
 */
package com.obnero.wifiap.client;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.download.DownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives apps over Wi-Fi from the sender whose QR code text comes under "qrcode": joins the
 * sender's Wi-Fi, then downloads each app into the receiver box, showing its name, progress and
 * speed. No connection within the timeout ends with ClientHandler's timeout dialog.
 */
public class WifiApClientActivity extends Activity {
	/** The apps to receive; each one's appPath becomes its downloaded file. */
	static ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	/**
	 * Milliseconds, as sendEmptyMessageDelayed takes them: the sender's Wi-Fi has 30 seconds to
	 * connect before the timeout message is delivered.
	 */
	static final long CONNECT_TIMEOUT = 30000;

	Context context;
	/** The last Wi-Fi broadcast seen while joining the sender. */
	String action = "";
	ClientHandler handler;
	ProgressBar progressBar;
	TextView speedText;
	TextView statusText;
	int currentIndex = 0;
	String ssid;
	String host;
	private boolean downloading = false;
	private WifiStateReceiver wifiReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newpower_wifi_ap_client_activity_layout);
		context = this;
		handler = new ClientHandler(this);
		progressBar = (ProgressBar) findViewById(R.id.circle_progress);
		speedText = (TextView) findViewById(R.id.sp);
		statusText = (TextView) findViewById(R.id.download_info);
		// appList is static, so each start replaces it instead of adding to the apps of an earlier
		// session.
		appList = new ArrayList<AppInfo>();
		currentIndex = 0;
		try {
			JSONObject sender = new JSONObject(getIntent().getStringExtra("qrcode"));
			ssid = sender.getString("ssid");
			host = sender.getString("host");
			JSONArray apps = sender.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				AppInfo app = new AppInfo();
				app.appName = apps.getJSONObject(i).getString("name");
				// The file value is only the APK's name on the sender; startDownloads requests it
				// from host by that name, and onFileDownloaded later puts the local path in its
				// place.
				app.appPath = apps.getJSONObject(i).getString("file");
				appList.add(app);
			}
		} catch (JSONException | NullPointerException e) {
			statusText.setText(R.string.error_message);
			return;
		}
		joinSender();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
		}
		// Removing the pending timeout means the message is not delivered after the activity is
		// destroyed.
		handler.removeMessages(5);
	}

	private WifiManager wifi() {
		return (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
	}

	/** Whether this device is on the sender's Wi-Fi. */
	boolean onSenderWifi() {
		// getSSID wraps the name in double quotes, so they are stripped before it is compared with
		// the plain name from the QR text.
		return ssid.equals(wifi().getConnectionInfo().getSSID().replace("\"", ""));
	}

	private void joinSender() {
		if (onSenderWifi()) {
			startDownloads();
			return;
		}
		action = WifiManager.SCAN_RESULTS_AVAILABLE_ACTION;
		wifiReceiver = new WifiStateReceiver(this);
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, filter);
		WifiManager wifi = wifi();
		wifi.setWifiEnabled(true);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID in quotes, and KeyMgmt NONE joins the network as an
		// open one with no password.
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// The id from addNetwork is enabled with disableOthers true, so the device leaves its
		// current network for the sender's; the scan and the receiver then report when it is
		// connected.
		wifi.enableNetwork(wifi.addNetwork(config), true);
		wifi.startScan();
		handler.sendEmptyMessageDelayed(5, CONNECT_TIMEOUT);
	}

	/** Queues every app's download; they run one after another. */
	void startDownloads() {
		// Several broadcasts can report the sender's Wi-Fi, and this flag keeps the later ones
		// from queuing every download again.
		if (downloading) {
			return;
		}
		downloading = true;
		handler.removeMessages(5);
		for (AppInfo app : appList) {
			DownloadManager.getInstance().download(host, app.appPath, null, new DownloadListener(this, app));
		}
	}

	void onFileDownloaded(int index, String path) {
		appList.get(index).appPath = path;
	}
}
