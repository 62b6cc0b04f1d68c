/*
 * Handles a tap in the share dialog. It closes the dialog, passes an event name to b_2.a, then
 * hands the adapter's whole app list to the ShareUtils routine for that position.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.DialogInterface;

import com.b.a.b_2;
import com.obnero.apkmanager.ui.AppListAdapter;

class ShareDialogClickListener implements DialogInterface.OnClickListener {

	private final Context context;
	private final AppListAdapter appListAdapter;

	ShareDialogClickListener(Context context, AppListAdapter adapter) {
		this.context = context;
		appListAdapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Positions follow the order of the options array in ShareUtils.showShareDialog. Any other
		// position only closes the dialog.
		switch (which) {
		case 0:
			b_2.a(context, "UMENG_EVENT_SHARE_FILE");
			ShareUtils.sendMultipleFiles(context, appListAdapter.getApps());
			break;
		case 1:
			b_2.a(context, "UMENG_EVENT_SHARE_FILE_ANONYMOUS");
			ShareUtils.openEmailWithApps(context, appListAdapter.getApps());
			break;
		case 2:
			b_2.a(context, "UMENG_EVENT_SHARE_LINKS");
			ShareUtils.shareLinks(context, appListAdapter.getApps());
			break;
		}
	}

}
