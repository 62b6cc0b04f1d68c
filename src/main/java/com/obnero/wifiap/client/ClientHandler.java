/*
 * Updates the Wi-Fi AP client screen from messages that DownloadListener posts, so the views are
 * changed on this handler's thread. What values: 0 is progress and speed, 1 is a new file
 * starting, 2 is one file done, 3 is an error, 4 is all downloads finished, and 5 is a connection
 * timeout. For 5 it shows a dialog whose confirmation finishes the activity.
 */
package com.obnero.wifiap.client;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.obnero.apkmanager.R;

import com.b.a.b_2;
import com.obnero.apkmanager.actions.DialogHelper;

class ClientHandler extends Handler {

	final WifiApClientActivity activity;

	ClientHandler(WifiApClientActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		// The default dispatch runs first, so any message callback or handleMessage runs before
		// the switch below.
		super.dispatchMessage(msg);
		switch (msg.what) {
		case 0: {
			Bundle data = msg.getData();
			activity.progressBar.setProgress(data.getInt("progress"));
			// The speed arrives as a byte count and is shown as a formatted size string.
			activity.speedText.setText(Formatter.formatFileSize(activity, data.getLong("speed")));
			break;
		}
		case 1: {
			String name = (String) msg.obj;
			activity.progressBar.setProgress(0);
			activity.statusText.setText(name);
			break;
		}
		case 2: {
			activity.progressBar.setProgress(100);
			String path = (String) msg.obj;
			// arg1 holds the finished file's index in the activity's list, and obj holds its saved
			// path.
			int index = msg.arg1;
			activity.onFileDownloaded(index, path);
			break;
		}
		case 3:
			activity.speedText.setText("");
			activity.statusText.setText("ERROR!");
			break;
		case 4:
			activity.speedText.setText("");
			activity.statusText.setText(R.string.download_finish);
			activity.progressBar.setProgress(100);
			
			b_2.a(activity.context, "UMENG_WIFIAP_SHARE_SUCCESS");
			
			break;
		case 5:
			// The timeout is handled only when the activity's action is the scan-results action;
			// otherwise message 5 is ignored.
			if (activity.action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				activity.speedText.setText("");
				activity.statusText.setText(R.string.error_message);
				activity.progressBar.setProgress(0);
				DialogHelper.showWifiApConnectTimeout(activity.context,
						new ClientFinishCallback(this));
			}
			break;
		}
	}

}
