/*
 * Drops a deleted APK from the SD card list when the broadcast's path lies outside both the backup
 * and receiver box folders; those paths, and broadcasts without a path, leave the list alone.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.struct.AppInfo;

class SdcardApkDeleteReceiver extends BroadcastReceiver{
	
	final SdcardApkActivity activity;
	
	SdcardApkDeleteReceiver(SdcardApkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {

			final String deletePath = intent.getStringExtra("singleApkDeletePath");
			final AppInfo backupApp = (AppInfo) intent.getParcelableExtra("backupApp");

			if ( (deletePath != null) &&
					(!deletePath.startsWith(AppShareApplication.backupPath) && !deletePath.startsWith(AppShareApplication.receiverBoxPath)) ) {

				activity.appAdapter.notifyDataSetChanged();

				for (int i = 0; i < activity.appInfos.size(); i++) {
					
					// Only the first entry with that exact path is removed.
					if (activity.appInfos.get(i).appPath.equals(deletePath)){
						activity.appInfos.remove(i);
						break;
					}
				}

				activity.appAdapter.notifyDataSetChanged();
				return;
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
	}
}
