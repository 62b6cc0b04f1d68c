/*
 * Handles clicks in the ten-item menu built by showAppMenu for an installed app. The actions are
 * launch, uninstall, backup, the two shares, clipboard copy, market search, shortcut, status-bar
 * pin and detail. Each index maps to one call on the stored package name or app info, and
 * uninstall and backup are followed by title-bar update broadcasts. Exceptions from any action are
 * printed and swallowed, so the handler returns normally.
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

class MainMenuListener implements DialogInterface.OnClickListener  {
	
	private final Context context;
	private final AppListAdapter adapter;
	private final AppInfo appInfo;
	
	MainMenuListener(Context context,AppListAdapter adapter,AppInfo appInfo)  {
		this.context = context;
		this.adapter = adapter;
		this.appInfo = appInfo;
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
				/* uninstall */
				UninstallHelper.showUninstallDialog(context,adapter,appInfo);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT", null);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 2: 
				/* backup */
				BackupHelper.backupApp(context,adapter,appInfo);
				// Backup sends only the storage-size action; the app count is left as it is.
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 3:
				/* share_file */
				ShareUtils.shareApkFile(appInfo, context);
				break;
			case 4:
				/* share link */
				String url = String.format(ShareUtils.storeLinkFormat, appInfo.packageName,appInfo.appName);
		        ShareUtils.shareText(context, context.getResources().getString(R.string.share_link), url);
		        break;
			case 5:
				/* copy to clipboard */
		        ClipboardHelper.copyToClipboard(context,
		        		String.format(ShareUtils.storeLinkFormat, appInfo.packageName,appInfo.appName));
		        break;
			case 6:
				/* search in market */
				AppLauncher.openInMarket(context,appInfo.packageName);
				break;
			case 7:
				/* create shortcut */
				ShortcutUtils.createShortcut(context, appInfo);
				break;
			case 8:
				/* pin app to status bar */
				NotificationHelper.pinAppToStatusBar(context, appInfo);
				break;
			case 9:
				/* detail */
				com.b.a.b_2.a(context,"UMENG_EVENT_APP_DETAIL");
				AppDetailOpener.openDetail(context,appInfo.packageName);
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
}
