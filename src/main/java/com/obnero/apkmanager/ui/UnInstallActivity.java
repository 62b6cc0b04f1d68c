/*
 * Uninstalls the apps passed in the chooseList extra, then closes itself without setting a layout.
 * The IS_SYSTEM_APP extra picks the path. System apps go to SystemUninstallTask only when both
 * AppShareApplication.ready and rootUninstall are set. Other apps go to UninstallTask when ready
 * is set, and to the platform uninstall screen otherwise.
 */
package com.obnero.apkmanager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.parse.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用卸载Activity
 * 
 * **/
public class UnInstallActivity extends BaseActivity {
	private SharedPreferences prefs;
	int uninstallId = 0;
	HashMap<String, Integer> uninstallIds = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			// getBoolean returns false when the key is absent, so a missing flag takes the
			// non-system path.
			boolean isSystemApk = extras.getBoolean("IS_SYSTEM_APP");

			ArrayList<AppInfo> willUninstallList = (ArrayList<AppInfo>) extras
					.getSerializable("chooseList");
			if (willUninstallList != null) {
				if (willUninstallList.size() != 0) {

					for (int i = 0; i < willUninstallList.size(); i++) {
						final String appName = willUninstallList.get(i).appName;
						final String apkPath = willUninstallList.get(i).appPath;
						final String packageName = willUninstallList.get(i).packageName;

						if (isSystemApk) {
							// Without both flags, a system app is skipped with no message.
							if (AppShareApplication.ready
									&& AppShareApplication.rootUninstall) {
								com.b.a.b_2.a(this,
										"UMENG_EVENT_UNINSTALL_SYSTEM_ROOT");
								executeTask(
										new SystemUninstallTask(this,
												packageName, appName, apkPath));
							}
						} else {
							if (AppShareApplication.ready) {
								com.b.a.b_2.a(this,
										"UMENG_EVENT_UNINSTALL_ROOT");
								executeTask(new UninstallTask(this, packageName,
										appName));
							} else {
								// A package: URI with ACTION_DELETE asks the platform's
								// uninstaller to remove this package.
								Uri uri = Uri.parse("package:" + packageName);
								Intent delIntent = new Intent(
										Intent.ACTION_DELETE, uri);
								startActivityForResult(delIntent,
										103);
								recordUninstall();
								finish();
							}
						}
					}
				}
			}
		}
		// Reached on every path, including missing extras or an empty list, so the activity does
		// not stay open.
		finish();
	}

	/**
	 * Stores AppShareApplication.uninstalledCount plus one under uninstalledCountKey. commit
	 * writes synchronously.
	 */
	void recordUninstall() {
		prefs.edit()
				.putInt(AppShareApplication.uninstalledCountKey,
						AppShareApplication.uninstalledCount + 1).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		com.b.a.b_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.a(this);
	}

	/**
	 * Generic wrapper around execute. Called with no params, it passes an empty array.
	 */
	private static final <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
		task.execute(params);
	}

	/**
	 * Shows a toast and a notification under the given id. The notification text formats name into
	 * the start_uninstall string.
	 */
	void startUninstall(final String name, int id) {
		ToastUtils.showMessageRes(this, R.string.start_uninstall);
		NotificationHelper.showSimpleNotification(this, id,
				R.drawable.menu_uninstall_24, getString(R.string.start_uninstall, name));
	}
}
