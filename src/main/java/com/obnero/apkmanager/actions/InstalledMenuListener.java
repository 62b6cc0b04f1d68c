/*
 * Handles a click in the six-item menu built by showInstalledMenu. Each index maps to one action
 * on the stored app, and actions that change counts or storage send title-bar update broadcasts
 * right after. Any exception from an action is printed and swallowed, so the click never
 * propagates a failure. An index outside 0 to 5 does nothing.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.DialogInterface;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.AppLauncher;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;

class InstalledMenuListener implements DialogInterface.OnClickListener  {
	
	private final Context context;
	private final AppInfo appInfo;
	private final AppListAdapter adapter;
	private final AppDbHelper provider;
	
	InstalledMenuListener(Context context,AppInfo appInfo,AppListAdapter adapter,AppDbHelper provider)  {
		this.context = context;
		this.appInfo = appInfo;
		this.adapter = adapter;
		this.provider = provider;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			
			switch (which) {
			case 0:
				/* install */
				InstallLauncher.installOne(context,appInfo);
				// Install sends both the app-count and storage-size actions. Delete and backup
				// below send only storage size. These are sent as soon as installOne returns,
				// which is right after it starts the activity.
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT", null);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 1:
				/* delete */
				DeleteHelper.deleteApk(context,provider,appInfo);
				// Delete changes stored files but not the app count, so only the storage-size
				// action follows.
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 2:
				/* backup */
				BackupHelper.backupApp(context,adapter,appInfo);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 3:
				/* share */
				ShareUtils.shareApkFile(appInfo, context);
				break;
			case 4:
				/* share link */
				String url = String.format(ShareUtils.storeLinkFormat, appInfo.packageName,appInfo.appName);
		        ShareUtils.shareText(context, context.getResources().getString(R.string.share_link), url);
		        break;
			case 5:
				/* search in market */
				AppLauncher.openInMarket(context,appInfo.packageName);
				break;
			}
				
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

}
