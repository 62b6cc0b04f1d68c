/*
 * Opens an app's store page or starts an installed app by package name, and reports failures with
 * a toast from ToastUtils. Each method calls b_2.a with an event name before its try block, so
 * that call happens even when the action then fails.
 */
package com.obnero.apkmanager.parse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.b.a.b_2;
import com.obnero.apkmanager.R;

public class AppLauncher {
	public static void openInMarket(Context context, String pkg) {
		b_2.a(context, "UMENG_EVENT_MARKET");
		try {
			// Used only as a presence check: if com.android.vending is not installed this throws,
			// and the catch shows the no-market message instead of starting the view intent.
			context.getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA);
			final Uri marketUri = Uri.parse("market://search?q=pname:" + pkg);
			context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
		} catch (Exception e) {
			ToastUtils.showMessageRes(context, R.string.no_market);
		}
	}

	public static void launchApp(Context context, String pkg) {
		b_2.a(context, "UMENG_EVENT_OPEN");
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launchable activity.
			if (intent != null) {
				context.startActivity(intent);
			} else {
				ToastUtils.showMessageRes(context, R.string.no_open);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
