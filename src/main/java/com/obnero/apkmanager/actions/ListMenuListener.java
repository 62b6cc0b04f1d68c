/*
 * Handles clicks in the list menu from showListMenu, whose array has nine or ten items depending
 * on two flags. Indices 0 to 8 mean the same in both arrays, and case 9 is reached only when the
 * tenth, uninstall item is shown. Actions run on the stored app, with title-bar broadcasts after
 * backup and uninstall. Exceptions are printed and swallowed.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.DialogInterface;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.AppDetailOpener;
import com.obnero.apkmanager.parse.AppLauncher;
import com.obnero.apkmanager.parse.ClipboardHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;

class ListMenuListener implements DialogInterface.OnClickListener  {
	
	private final Context context;
	private final AppInfo appInfo;
	private final AppListAdapter adapter;
	
	ListMenuListener(Context context,AppInfo appInfo,AppListAdapter adapter) {
		this.context = context;
		this.appInfo = appInfo;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			
			switch (which) {
			case 0:
				/* open */
				AppLauncher.launchApp(context,appInfo.packageName);
				break;
			case 1:
				/* backup */
				BackupHelper.backupApp(context,adapter,appInfo);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 2:
				/* share file */
				ShareUtils.shareApkFile(appInfo, context);
				break;
			case 3:
				/* share link */
				String url = String.format(ShareUtils.storeLinkFormat, appInfo.packageName,appInfo.appName);
		        ShareUtils.shareText(context, context.getResources().getString(R.string.share_link), url);
		        break;
			case 4:
				/* copy to clipboard */
		        ClipboardHelper.copyToClipboard(context,
		        		String.format(ShareUtils.storeLinkFormat, appInfo.packageName,appInfo.appName));
		        break;
			case 5:
				/* search in market */
				AppLauncher.openInMarket(context,appInfo.packageName);
				break;
			case 6:
				/* create shortcut */
				ShortcutUtils.createShortcut(context, appInfo);
				break;
			case 7:
				/* pin app to status bar */
				NotificationHelper.pinAppToStatusBar(context, appInfo);
				break;
			case 8:
				/* detail feature */
				AppDetailOpener.openDetail(context, appInfo.packageName);
				break;
			case 9:
				/* uninstall, only offered when the menu has this item */
				UninstallHelper.showSystemUninstallDialog(context,adapter,appInfo);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT", null);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			}
				
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

}
