/*
 * Asks how to uninstall apps and opens UnInstallActivity with the entries to remove: the one entry
 * passed in, or every chosen entry of the adapter. For ordinary apps the dialog offers a plain
 * uninstall or a backup first. For system apps it offers only the backup-first path, and only when
 * AppShareApplication.ready and rootSystemAppUninstall are both true. The backup-first choice
 * hands the launch to BackupHelper as a Runnable.
 */
package com.obnero.apkmanager.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.b.a.b_2;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.ui.AppListAdapter;
import com.obnero.apkmanager.ui.UnInstallActivity;

import java.util.ArrayList;

public class UninstallHelper {

	public static void showUninstallDialog(Context context,
			AppListAdapter adapter, AppInfo singleData) {
		// This only reorders the arguments for showUninstallChoice.
		showUninstallChoice(adapter, singleData, context);
	}

	public static void showSystemUninstallDialog(Context context,
			AppListAdapter adapter, AppInfo singleData) {
		showSystemUninstallChoice(adapter, singleData, context);

	}

	public static void showUninstallChoice(AppListAdapter adapter,
			AppInfo singleData, Context context) {
		b_2.a(context, "UMENG_EVENT_UNINSTALL");

		// The negative button backs up and then uninstalls, and the positive one only uninstalls;
		// both use one listener class that differs only in its flag.
		new AlertDialog.Builder(context)
				.setTitle(R.string.uninstall)
				.setMessage(R.string.uninstall_choose_app)
				.setNegativeButton(R.string.backuped_uninstall,
						new UninstallClickListener(context, adapter,
								singleData, true))
				.setPositiveButton(
						context.getResources().getString(R.string.uninstall),
						new UninstallClickListener(context, adapter,
								singleData, false)).show();
	}

	public static void showSystemUninstallChoice(AppListAdapter adapter,
			AppInfo singleData, Context context) {
		b_2.a(context, "UMENG_EVENT_UNINSTALL_SYSTEM_ROOT");

		// Otherwise the root information dialog is shown and nothing is uninstalled.
		if (AppShareApplication.ready && AppShareApplication.rootSystemAppUninstall) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.uninstall_system2)
					.setMessage(R.string.uninstall_choose_system_app)
					.setNegativeButton(R.string.backuped_uninstall,
							new SystemUninstallClickListener(context, adapter,
									singleData, true)).show();
		} else {
			DialogHelper.showRootInfoDialog(context);
		}
	}

	private static void startUninstallActivity(Context context,
			ArrayList<AppInfo> applist, AppInfo singleData) {
		Bundle bundle = new Bundle();

		ArrayList<AppInfo> chooseList = new ArrayList<AppInfo>();
		// With no single entry, the chosen flags are read at call time, which on the backup path
		// is after the backup has run.
		if (singleData == null) {
			for (int i = 0; i < applist.size(); i++) {
				if (applist.get(i).chosen) {
					chooseList.add(applist.get(i));
				}
			}
		} else {
			chooseList.add(singleData);
		}
		// An empty list launches nothing and shows no message.
		if (chooseList.size() != 0) {
			bundle.putSerializable("chooseList", chooseList);
			// IS_SYSTEM_APP is the only extra that differs from startSystemUninstallActivity.
			bundle.putBoolean("IS_SYSTEM_APP", false);
			Intent intent = new Intent(context, UnInstallActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	private static void startSystemUninstallActivity(ArrayList<AppInfo> applist,
			Context context, AppInfo singleData) {
		Bundle bundle = new Bundle();

		ArrayList<AppInfo> chooseList = new ArrayList<AppInfo>();
		if (singleData == null) {
			for (int i = 0; i < applist.size(); i++) {
				if (applist.get(i).chosen) {
					chooseList.add(applist.get(i));
				}
			}
		} else {
			chooseList.add(singleData);
		}
		if (chooseList.size() != 0) {
			bundle.putSerializable("chooseList", chooseList);
			bundle.putBoolean("IS_SYSTEM_APP", true);
			Intent intent = new Intent(context, UnInstallActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * Remembers what the dialog was opened for, so the click can act on it later.
	 */
	static class UninstallClickListener implements DialogInterface.OnClickListener {

		private boolean isBackupFlag = false;
		private Context context;
		private AppListAdapter adapter;
		private AppInfo singleData;

		public UninstallClickListener(final Context context,
				AppListAdapter adapter, AppInfo singleData, boolean isBackupFlag) {
			this.context = context;
			this.isBackupFlag = isBackupFlag;
			this.adapter = adapter;
			this.singleData = singleData;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With a backup, the uninstall activity is launched only once the backup has finished
			// with every copy made.
			Runnable uninstall = new Runnable() {
				public void run() {
					// adapter.getApps() is read inside run, not when the button is pressed, so it
					// sees the list as it stands when the Runnable runs.
					startUninstallActivity(context, adapter.getApps(),
							singleData);
				}
			};
			if (isBackupFlag) {
				// If the storage or space check fails, only a toast appears and the uninstall does
				// not start.
				BackupHelper.checkSpaceAndBackup(context, adapter, singleData, uninstall);
			} else {
				uninstall.run();
			}

		}
	};

	/**
	 * Works like UninstallClickListener, but tells the activity that the entries are system apps.
	 */
	static class SystemUninstallClickListener implements DialogInterface.OnClickListener {

		private boolean isBackupFlag = false;
		private Context context;
		private AppListAdapter adapter;
		private AppInfo singleData;

		public SystemUninstallClickListener(final Context context,
				AppListAdapter adapter, AppInfo singleData, boolean isBackupFlag) {
			this.context = context;
			this.isBackupFlag = isBackupFlag;
			this.adapter = adapter;
			this.singleData = singleData;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Runnable uninstall = new Runnable() {
				public void run() {
					startSystemUninstallActivity(adapter.getApps(),
							context, singleData);
				}
			};
			if (isBackupFlag) {
				// showSystemUninstallChoice only creates this listener with isBackupFlag true, so
				// this branch is the one taken.
				BackupHelper.checkSpaceAndBackup(context, adapter, singleData, uninstall);
			} else {
				uninstall.run();
			}
		}
	};
}
