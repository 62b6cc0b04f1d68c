/*
 * Computes the byte size of the APKs an action will touch: either one given entry, or every chosen
 * entry in a list, and calcSelectedSize picks between the two by whether a single entry was
 * passed.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;
import com.obnero.apkmanager.struct.AppInfo;

import java.io.File;
import java.util.ArrayList;

public class ApkSizeCalculator {

	public static long calcTotalSize(Context context, ArrayList<AppInfo> apps) {
		long selectTotalSize = 0;
		if (apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).chosen) {
					if (StorageUtils.fileExists(apps.get(i).appPath)) {
						File f = new File(apps.get(i).appPath);
						selectTotalSize += f.length();
					} else {
						// A chosen entry whose file is gone counts as zero bytes, the broadcast
						// asks the list to drop it by path, and one toast appears for each such
						// entry.
						BroadcastHelper.sendRefreshBroadcastWithString(context,
								"singleApkDeletePath", apps.get(i).appPath);
						ToastUtils.showMessageRes(context,
								R.string.alert_list_remove_the_item);
					}
				}
			}
		}
		return selectTotalSize;
	}

	public static long calcApkSize(AppInfo singleData) {
		long selectTotalSize = 0;
		if (singleData != null) {
			File file = new File(singleData.appPath);
			selectTotalSize += file.length();
		}
		return selectTotalSize;
	}

	public static long calcSelectedSize(Context context, ArrayList<AppInfo> apps, AppInfo singleData) {
		if (singleData == null) {
			return calcTotalSize(context, apps);
		}
		return calcApkSize(singleData);
	}
	
}
