/*
 * Keeps the Wi-Fi transfer screen's appInfos in step with delete broadcasts. When a path extra
 * arrives and passes a prefix check against the backup and receiver box paths, the first entry
 * whose appPath equals it is removed and wifiAdapter is redrawn. A missing path does nothing, and
 * any Throwable is printed rather than rethrown.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.struct.AppInfo;

class WifiTransferDeleteReceiver extends BroadcastReceiver {

	final WifiTranferActivity activity;

	WifiTransferDeleteReceiver(WifiTranferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String deletePath = intent.getStringExtra("singleApkDeletePath");
			AppInfo backup = intent.getParcelableExtra("backupApp");
			if (deletePath != null) {
				if (!deletePath.startsWith(AppShareApplication.backupPath)
						|| !deletePath.startsWith(AppShareApplication.receiverBoxPath)) {
					activity.wifiAdapter.notifyDataSetChanged();
					for (int i = 0; i < activity.appInfos.size(); i++) {
						AppInfo appInfo = activity.appInfos.get(i);
						if (appInfo.appPath.equals(deletePath)) {
							activity.appInfos.remove(i);
							break;
						}
					}
					activity.wifiAdapter.notifyDataSetChanged();
				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
