/*
 * Creates a home-screen shortcut for an installed app by broadcasting the launcher's
 * install-shortcut action, then reports the outcome with a toast.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.b.a.b_2;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.struct.AppInfo;

public class ShortcutUtils {

	public static void createShortcut(Context context, AppInfo appInfo) {
		b_2.a(context, "UMENG_EVENT_SHORTCUT");
		if (installShortcut(context, appInfo)) {
			ToastUtils.showMessageRes(context, R.string.shortcuted);
		} else {
			ToastUtils.showMessageRes(context, R.string.canot_shortcut);
		}
	}

	/**
	 * Install shortcut.
	 * 
	 * @return true, if successful
	 */
	public static boolean installShortcut(Context context, AppInfo appInfo) {
		// Any exception counts as failure. getLaunchIntentForPackage returns null for an app
		// without a launcher activity, which makes addFlags throw. A cached icon that is not a
		// BitmapDrawable fails the cast. Success only means the broadcast was sent, not that a
		// launcher accepted it.
		boolean installed = true;
		Intent shortcut = new Intent();
		
		try {
			Intent shortcutIntent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.appName);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable) IconLoader.loadIconFromCache(context, appInfo)).getBitmap());
			context.sendBroadcast(shortcut);

		} catch (Exception e) {
			e.printStackTrace();
			installed = false;
		}
		return installed;
	}
	
}
