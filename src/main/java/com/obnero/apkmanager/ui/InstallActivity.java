/*
 * Installs the APKs passed in the launching intent and then closes itself. For each AppInfo in the
 * list, it starts an InstallTask when the application's ready and rootInstall flags are both set.
 * Otherwise it opens the system package installer for the file and stores an incremented installed
 * count in the default preferences. The remaining methods rename files and report an install
 * result through toasts and notifications.
 */
package com.obnero.apkmanager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.MainActivity;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.parse.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class InstallActivity extends BaseActivity {
	SharedPreferences preferences;
	int installId = 0;
	HashMap<String, Integer> installIds = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				@SuppressWarnings("unchecked")
				ArrayList<AppInfo> infos = (ArrayList<AppInfo>) b.getSerializable("chooseList");
				// A missing or empty list skips straight to finish, so the activity shows nothing.
				if (infos != null && infos.size() != 0) {
					for (int i = 0; i < infos.size(); i++) {
						final String appName = infos.get(i).appName;
						final String appPath = infos.get(i).appPath;
						final String packageName = infos.get(i).packageName;
						if (AppShareApplication.ready && AppShareApplication.rootInstall) {
							com.b.a.b_2.a(this, "UMENG_EVENT_INSTALL_ROOT");
							// The loop moves on to the next app without waiting for this
							// background task.
							executeTask(new InstallTask(this, packageName, appName, appPath));
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The package-archive MIME type on a file URI makes the system
							// installer open the APK.
							intent.setDataAndType(Uri.fromFile(new File(appPath)), "application/vnd.android.package-archive");
							startActivity(intent);
							// The stored value is the static installedCount plus one; the static
							// field is not changed here, so several apps in one list all write the
							// same value.
							preferences.edit().putInt(AppShareApplication.installedCountKey, AppShareApplication.installedCount + 1).commit();
							finish();
						}
					}
				}
			}
			// Reached on every path that does not throw, so the activity never stays on screen; an
			// exception anywhere above is only printed.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * Passes the varargs straight to execute; the call above supplies none.
	 */
	private static final <T> void executeTask(AsyncTask<T, ?, ?> task, T... args) {
		task.execute(args);
	}

	String renameWithoutSpaces(String path) {
		File old = new File(path);
		String oldName = old.getName();
		String tmpName = oldName.trim();
		// Removes every space, not only leading or trailing ones: "My App 1.0.apk" becomes
		// "MyApp1.0.apk" in the same directory.
		tmpName = tmpName.replaceAll(" ", "");
		File tmp = new File(old.getParent() + File.separator + tmpName);
		old.renameTo(tmp);
		return tmp.getAbsolutePath();
	}

	void renameBack(String oldPath, String tmpPath) {
		File old = new File(oldPath);
		File tmp = new File(tmpPath);
		// Renames the file at tmpPath back to oldPath, undoing renameWithoutSpaces.
		tmp.renameTo(old);
	}

	void showInstallFailure(final String appName, final String packageName, final String failureInfo, int notificationID) {
		// The failure text follows the app name after a space and fills the install_fail string;
		// then the notification with the given id is cancelled.
		ToastUtils.showMessage(this, getString(R.string.install_fail, appName + " " + failureInfo));
		NotificationHelper.cancelNotification(this, notificationID);
	}

	void showInstallSuccess(final String appName, final String packageName, int notificationID) {
		ToastUtils.showMessageRes(this, R.string.install_complete);
		// Cancels the notification with the fixed id 111, while the launch notification below uses
		// the id that was passed in.
		NotificationHelper.cancelNotification(this, 111);
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		// If the package has no launchable activity, the notification opens MainActivity instead.
		if (intent == null) {
			intent = new Intent(this, MainActivity.class);
		}
		NotificationHelper.showLaunchNotification(this, notificationID, R.drawable.icon_hand_click, getString(R.string.install_complete, appName), intent);
	}
}
