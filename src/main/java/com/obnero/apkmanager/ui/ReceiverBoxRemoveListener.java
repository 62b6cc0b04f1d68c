/*
 * Dialog handler that removes its entry from the receiver box list, the first equal one, then
 * redraws; if the entry is absent, the list is unchanged but still redrawn.
 */
package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

import com.obnero.apkmanager.struct.AppInfo;

class ReceiverBoxRemoveListener implements DialogInterface.OnClickListener{
	
	final ReceiverBoxActivity activity;
	
	private final AppInfo info;
	
	ReceiverBoxRemoveListener(ReceiverBoxActivity activity, final AppInfo info) {
		this.activity = activity;
		this.info = info;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.appInfos.remove(info);
		activity.appAdapter.notifyDataSetChanged();
	}

}
