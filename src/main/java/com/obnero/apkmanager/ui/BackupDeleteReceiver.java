/*
 * Keeps BackupActivity's appInfos in step with broadcasts. A delete path under
 * AppShareApplication.backupPath removes the first entry with exactly that appPath. Otherwise a
 * parcelled AppInfo, when present, is inserted at the head and the list is updated. Any Throwable
 * is printed, not rethrown.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.struct.AppInfo;

class BackupDeleteReceiver extends BroadcastReceiver {

	final BackupActivity activity;

	BackupDeleteReceiver(BackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String deletePath = intent.getStringExtra("singleApkDeletePath");
			AppInfo backup = intent.getParcelableExtra("backupApp");
			activity.checkListEmpty();
			if (deletePath != null
					&& deletePath.startsWith(AppShareApplication.backupPath)) {
				for (int i = 0; i < activity.appInfos.size(); i++) {
					AppInfo appInfo = activity.appInfos.get(i);
					if (appInfo.appPath.equals(deletePath)) {
						activity.appInfos.remove(i);
						break;
					}
				}
				activity.checkListEmpty();
			} else {
				if (backup != null) {
					activity.appInfos.add(0, backup);
					activity.updateListOrEmpty();
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
