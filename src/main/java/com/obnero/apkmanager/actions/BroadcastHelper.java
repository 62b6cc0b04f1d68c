/*
 * Sends the app-wide broadcasts that tell list screens to refresh, optionally naming a deleted
 * path or an entry, and the one that updates a title bar.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.struct.AppInfo;

import java.io.Serializable;

public class BroadcastHelper {

	public static void sendRefreshBroadcastWithString(Context context,
			String flag, String deletePath) {
		Intent intent = new Intent();
		intent.setAction("refushListview");
		// With a null path the intent carries no extra, so receivers get a plain refresh.
		if (deletePath != null) {
			intent.putExtra(flag, deletePath);
		}
		context.sendBroadcast(intent);
	}

	public static void sendRefreshBroadcastWithInfo(Context context,
			String flag, AppInfo listItem) {
		Intent intent = new Intent();
		intent.setAction("refushListview");
		if (listItem != null) {
			// The cast selects the Serializable overload of putExtra.
			intent.putExtra(flag, (Serializable) listItem);
		}
		context.sendBroadcast(intent);
	}

	public static void sendTitleBroadcast(Context context, String action,
			String strInfo) {
		Intent intent = new Intent();
		intent.putExtra("com.obnero.apkmanager.FLAG_UPDATE_TITLE_BAR", strInfo);
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

}
