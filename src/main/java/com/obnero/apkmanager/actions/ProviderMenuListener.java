/*
 * Handles clicks in the five-item menu built by showProviderMenu for an APK entry: install,
 * delete, share file, share link and market search. It holds no adapter because this menu has no
 * backup entry. Exceptions are printed and swallowed, and an index above 4 does nothing.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.DialogInterface;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.AppLauncher;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;

class ProviderMenuListener implements DialogInterface.OnClickListener  {
	
	private final Context context;
	private final AppInfo appInfo;
	private final AppDbHelper provider;
	
	ProviderMenuListener(Context context,AppInfo appInfo,AppDbHelper provider) {
		this.context = context;
		this.appInfo = appInfo;
		this.provider = provider;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			
			switch (which) {
			case 0:
				/* install */
				InstallLauncher.installOne(context,appInfo);
				// The same two broadcasts as the installed menu's install case, sent as soon as
				// installOne returns.
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT", null);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 1:
				/* delete */
				DeleteHelper.deleteApk(context,provider,appInfo);
				BroadcastHelper.sendTitleBroadcast(context, "com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE", null);
				break;
			case 2:
				/* share */
				ShareUtils.shareApkFile(appInfo, context);
				break;
			case 3:
				/* share link */
				String url = String.format(ShareUtils.storeLinkFormat, appInfo.packageName,appInfo.appName);
		        ShareUtils.shareText(context, context.getResources().getString(R.string.share_link), url);
		        break;
			case 4:
				/* search in market */
				AppLauncher.openInMarket(context,appInfo.packageName);
				break;
			}
				
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

}
