/*
 * Starts an InstallTask for the package named in a package-added or package-removed broadcast,
 * then asks the title bar to refresh its storage size and app count.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.actions.BroadcastHelper;
import com.obnero.apkmanager.task.InstallTask;

public class ApkStateBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// strip the "package:" scheme prefix
			String packageName = intent.getDataString().substring(8);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// Added packages pass 1 and removed packages pass 2.
				new InstallTask(context, packageName, 1).execute();
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				new InstallTask(context, packageName, 2).execute();
			}
			// These two broadcasts go out for any received action, not only add or remove.
			BroadcastHelper.sendTitleBroadcast(context,"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_STORAGE_SIZE",null);
			BroadcastHelper.sendTitleBroadcast(context,"com.obnero.apkmanager.ACTION_UPDATE_TITLE_BAR_APP_COUNT",null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
