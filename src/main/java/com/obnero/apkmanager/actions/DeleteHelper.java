/*
 * Deletes APK files from storage, either one entry or every chosen entry in a list. It keeps the
 * shared backup and receiver-box maps and the stored delete count in step; for a single delete it
 * also updates the database and the list screens.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.b.a.b_2;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.provider.AppDbHelper;
import com.obnero.apkmanager.struct.AppInfo;

import java.util.ArrayList;

public class DeleteHelper {

	public static boolean batchDelete(final Context context,
			final ArrayList<AppInfo> apps) {
		b_2.a(context, "UMENG_EVENT_BATCH_DELETE");

		// This sum also checks that anything is chosen: a null or empty list, or chosen files that
		// are all missing or empty, give zero and end in the not_choose_app toast.
		long size = ApkSizeCalculator.calcTotalSize(context, apps);

		if (size != 0) {
			for (int i = 0; i < apps.size(); i++) {
				AppInfo listItem = apps.get(i);
				if (listItem.chosen) {
					// The entry leaves the backup map or the receiver-box map depending on which
					// folder its path starts with, and leaves neither when it lies elsewhere.
					if (listItem.appPath.startsWith(AppShareApplication.backupPath)) {
						AppShareApplication.backupApps.remove(listItem.getKey());
					} else if (listItem.appPath
							.startsWith(AppShareApplication.receiverBoxPath)) {
						AppShareApplication.receiverBoxApps.remove(listItem.getKey());
					}
					StorageUtils.deleteFile(listItem.appPath);
					saveDeleteCount(context);
					apps.remove(listItem);
					// Removing an item shifts later items down one slot, so the index steps back
					// to examine the item that moved into position i.
					i--;
				}
			}
			ToastUtils.showMessageRes(context, R.string.delete_succeful);
			return true;
		} else {
			ToastUtils.showMessageRes(context, R.string.not_choose_app);
		}

		return false;
	}

	public static void deleteApk(final Context context, AppDbHelper dbHelper,
			AppInfo appInfo) {
		b_2.a(context, "UMENG_EVENT_DELETE");

		ToastUtils.showMessageRes(context, R.string.delete_succeful);

		if (appInfo.appPath.startsWith(AppShareApplication.backupPath)) {
			AppShareApplication.backupApps.remove(appInfo.getKey());
		} else if (appInfo.appPath
				.startsWith(AppShareApplication.receiverBoxPath)) {
			AppShareApplication.receiverBoxApps.remove(appInfo.getKey());
		}
		StorageUtils.deleteFile(appInfo.appPath);
		saveDeleteCount(context);
		dbHelper.deleteByPath(appInfo.appPath);
		BroadcastHelper.sendRefreshBroadcastWithString(context,
				"singleApkDeletePath", appInfo.appPath);
	}

	private static void saveDeleteCount(final Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		sp.edit()
				.putInt(AppShareApplication.deletedCountKey,
						AppShareApplication.deletedCount + 1).commit();
	}

}
