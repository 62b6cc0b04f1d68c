/*
 * Shows the global settings screen and keeps the backup and receive-box folder paths valid.
 * onCreate loads the preference XML, writes the default folder paths from StoragePaths when none
 * are stored yet, and sets this activity as the listener on every preference. Tapping a folder
 * entry opens DirectoryChooserActivity; onActivityResult checks the chosen folder through
 * onPreferenceChange before saving it. Toggled options are handled in onSharedPreferenceChanged,
 * which runs only while the screen is between onResume and onPause.
 */
package com.obnero.apkmanager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.b.a.b_2;
import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.actions.NotificationHelper;
import com.obnero.apkmanager.ad.AdController;
import com.obnero.apkmanager.ad.AdLoader;
import com.obnero.apkmanager.parse.AppLauncher;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.parse.ToastUtils;

public class SettingActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private SharedPreferences preferences;

	private CheckBoxPreference pinToNotifyPref;
	private CheckBoxPreference hideUnlaunchPref;
	CheckBoxPreference rootPref;
	/**
	 * The three screen entries are buttons that launch actions in onPreferenceClick. The two path
	 * entries also show the stored folder as their summary.
	 */
	private PreferenceScreen backupPathPref, receiverBoxPathPref, goodRatePref,
			ad2Pref, ad3Pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.s_setting);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		addPreferencesFromResource(R.xml.preferences_global);

		pinToNotifyPref = (CheckBoxPreference) findPreference("pin_to_notify");
		pinToNotifyPref.setOnPreferenceChangeListener(this);
		hideUnlaunchPref = (CheckBoxPreference) findPreference("hide_unlaunch_apps");
		hideUnlaunchPref.setOnPreferenceChangeListener(this);
		rootPref = (CheckBoxPreference) findPreference("root");
		rootPref.setOnPreferenceChangeListener(this);

		backupPathPref = (PreferenceScreen) findPreference("backup_path");
		receiverBoxPathPref = (PreferenceScreen) findPreference("receiver_box_path");

		// An empty stored value is treated as unset. The default is written back at once, so later
		// reads of backup_path by other code find a folder.
		String backupPathText = preferences.getString("backup_path", "");
		if (TextUtils.isEmpty(backupPathText)) {
			preferences.edit()
					.putString("backup_path", StoragePaths.backupPath).commit();
			backupPathPref.setSummary(StoragePaths.backupPath);
		} else {
			backupPathPref.setSummary(backupPathText);
		}
		backupPathPref.setOnPreferenceChangeListener(this);
		backupPathPref.setOnPreferenceClickListener(this);

		String receiverBoxPathText = preferences.getString(
				"receiver_box_path", "");
		if (TextUtils.isEmpty(receiverBoxPathText)) {
			preferences.edit()
					.putString("receiver_box_path",
							StoragePaths.receiveBoxPath).commit();
			receiverBoxPathPref
					.setSummary(StoragePaths.receiveBoxPath);
		} else {
			receiverBoxPathPref.setSummary(receiverBoxPathText);
		}
		receiverBoxPathPref.setOnPreferenceChangeListener(this);
		receiverBoxPathPref.setOnPreferenceClickListener(this);

		goodRatePref = (PreferenceScreen) findPreference("give_good_rate");
		goodRatePref.setOnPreferenceChangeListener(this);
		goodRatePref.setOnPreferenceClickListener(this);

		ad2Pref = (PreferenceScreen) findPreference("ad2");
		ad2Pref.setOnPreferenceChangeListener(this);
		ad2Pref.setOnPreferenceClickListener(this);

		ad3Pref = (PreferenceScreen) findPreference("ad3");
		ad3Pref.setOnPreferenceChangeListener(this);
		ad3Pref.setOnPreferenceClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		b_2.b(this);
		// The listener is registered only while the screen is in front. A preference written in
		// onActivityResult, which Android calls before onResume, does not reach
		// onSharedPreferenceChanged.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		b_2.a(this);
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		String key = pref.getKey();
		if (key.equalsIgnoreCase("backup_path")) {
			if (!StorageUtils.ensureDirectory((String) newValue)) {
				ToastUtils.showMessageRes(this,
						R.string.s_backup_path_change_fail);
				return false;
			} else {
				ToastUtils.showMessageRes(this,
						R.string.s_backup_path_change_success);
			}
		}

		if (key.equalsIgnoreCase("receiver_box_path")) {
			if (!StorageUtils.ensureDirectory((String) newValue)) {
				ToastUtils.showMessageRes(this,
						R.string.s_receiver_box_path_change_fail);
				return false;
			} else {
				ToastUtils.showMessageRes(this,
						R.string.s_receiver_box_path_change_success);
			}
		}

		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		String key = pref.getKey();
		if (key.equalsIgnoreCase("backup_path")) {
			Intent directoryChooser = new Intent(this,
					DirectoryChooserActivity.class);
			directoryChooser.putExtra("ApkShareBackup", "ApkShareBackup");
			// The request code tells onActivityResult which path preference the chosen folder
			// belongs to.
			startActivityForResult(directoryChooser, BACKUP_CHOOSER_REQUEST);
		} else if (key.equalsIgnoreCase("receiver_box_path")) {
			Intent directoryChooser = new Intent(this,
					DirectoryChooserActivity.class);
			directoryChooser.putExtra("ApkShareBackup", "ApkShareReceiverBox");
			startActivityForResult(directoryChooser, RECEIVER_BOX_CHOOSER_REQUEST);
		} else if (key.equalsIgnoreCase("give_good_rate")) {
			ToastUtils.showMessageRes(this, R.string.good_rate_info);
			AppLauncher.openInMarket(this, getPackageName());
		} else if (key.equalsIgnoreCase("ad3")) {
			AdController adController = new AdController(this);
			adController.show();
		} else if (key.equalsIgnoreCase("ad2")) {
			AdLoader adLoader = new AdLoader(this);
			adLoader.start();
		}

		// Returning false lets the default click handling run after the action started here.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Preference pref = findPreference(key);
		// For a text entry, the summary is set to its new text so the screen shows the stored
		// value.
		if (pref instanceof EditTextPreference) {
			pref.setSummary(((EditTextPreference) pref).getText());
		} else if (key.equalsIgnoreCase("pin_to_notify")) {
			boolean isPinToNotify = sharedPreferences.getBoolean(key, false);
			if (isPinToNotify) {
				NotificationHelper.showStatsNotification(this);
			} else {
				NotificationHelper.cancelNotification(this,
						NotificationHelper.STATUS_NOTIFICATION_ID);
			}
		} else if (key.equalsIgnoreCase("hide_unlaunch_apps")) {
			// nothing to do for this key
		} else if (key.equalsIgnoreCase("root")) {
			boolean rootEnabled = sharedPreferences.getBoolean(key, false);
			if (rootEnabled) {
				// Turning root on starts RootCheckTask. Turning it off clears
				// AppShareApplication.ready straight away.
				new RootCheckTask(this).execute();
			} else {
				AppShareApplication.ready = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both blocks run for every result, so a call for one path also resets the other's summary
		// from the stored value. For example, a backup result (request 0, code 1) saves the backup
		// folder, while the receive-box summary is reloaded from preferences.
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 counts as a chosen directory. RESULT_OK (-1) does not match. The
		// chosen directory is stored only when onPreferenceChange accepts it.
		if (requestCode == BACKUP_CHOOSER_REQUEST
				&& resultCode == 1
				&& onPreferenceChange(backupPathPref, data.getStringExtra("selected_dir"))) {
			String backupDirPath = data
					.getStringExtra("selected_dir");
			backupPathPref.setSummary(backupDirPath);
			preferences.edit().putString("backup_path", backupDirPath)
					.commit();
		} else {
			backupPathPref.setSummary(preferences.getString("backup_path",
					StoragePaths.backupPath));
		}

		if (requestCode == RECEIVER_BOX_CHOOSER_REQUEST
				&& resultCode == 1
				&& onPreferenceChange(receiverBoxPathPref, data.getStringExtra("selected_dir"))) {
			String receiverBoxPath = data
					.getStringExtra("selected_dir");
			receiverBoxPathPref.setSummary(receiverBoxPath);
			preferences.edit()
					.putString("receiver_box_path", receiverBoxPath).commit();
		} else {
			receiverBoxPathPref.setSummary(preferences.getString(
					"receiver_box_path", StoragePaths.receiveBoxPath));
		}
	}

	/**
	 * Request code 0 is for the backup folder chooser and 1 is for the receive-box chooser. They
	 * must differ, or onActivityResult could not tell the two results apart.
	 */
	private final static int BACKUP_CHOOSER_REQUEST = 0;
	private final static int RECEIVER_BOX_CHOOSER_REQUEST = 1;

}
