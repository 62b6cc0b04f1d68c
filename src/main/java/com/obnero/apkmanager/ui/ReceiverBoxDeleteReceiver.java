/*
 * Keeps the receiver box list in step with broadcasts: a deleted file under the receiver box path
 * is dropped from the list, and otherwise a backupApp extra is added at the top.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.struct.AppInfo;

class ReceiverBoxDeleteReceiver extends BroadcastReceiver{
	
	final ReceiverBoxActivity activity;
	
	ReceiverBoxDeleteReceiver(ReceiverBoxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {

			final String deletePath = intent.getStringExtra("singleApkDeletePath");
			final AppInfo backupApp = (AppInfo) intent.getParcelableExtra("backupApp");

			activity.appAdapter.notifyDataSetChanged();

			// Deletion wins: the return means a broadcast carrying both extras never adds
			// backupApp, while paths outside the box fall through.
			if ( (deletePath != null) && deletePath.startsWith(AppShareApplication.receiverBoxPath) ) {
				
				for (int i = 0; i < activity.appInfos.size(); i++) {
					
					// Only the first entry with the same path is removed.
					if (activity.appInfos.get(i).appPath.equals(deletePath)){
						activity.appInfos.remove(i);
						break;
					}
				}
				
				activity.appAdapter.notifyDataSetChanged();
				activity.refreshAppList();
				return;
			}

			if (backupApp != null) {
				activity.appInfos.add(0, backupApp);
				activity.refreshAppList();
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
	}
}
