/*
 * Dialog button handler that removes the given AppInfo from SdcardApkActivity's appInfos and
 * redraws the adapter. Any button triggers it, and an item that is no longer in the list only
 * causes a redraw.
 */
package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

import com.obnero.apkmanager.struct.AppInfo;

class RemoveAppDialogListener implements DialogInterface.OnClickListener {

	final SdcardApkActivity activity;
	private final AppInfo appInfo;

	RemoveAppDialogListener(SdcardApkActivity activity, AppInfo appInfo) {
		this.activity = activity;
		this.appInfo = appInfo;
	}

	public void onClick(DialogInterface dialog, int which) {

		activity.appInfos.remove(appInfo);
		activity.appAdapter.notifyDataSetChanged();
	}

}
