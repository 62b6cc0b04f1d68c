/*
 * Shows a screen of three ways to send this app to others: Bluetooth, email and MMS. Each tap
 * passes an event name to b_2.a, then either opens a custom Bluetooth dialog with a
 * ShareCompletionListener or passes the activity to ShareUtils.
 */
package com.obnero.apkmanager.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.b.a.b_2;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.DialogHelper;
import com.obnero.apkmanager.actions.ShareUtils;

public class ShareToFriendActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private PreferenceScreen bluetoothPref, emailPref, mmsPref;

	/**
	 * Set to this activity in onCreate, before any preference can be clicked, and passed to the
	 * dialog and share helpers.
	 */
	public Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.share_apkshare);
		this.activity = this;

		addPreferencesFromResource(R.xml.preferences_share_self);
		bluetoothPref = (PreferenceScreen) findPreference("send_apkshare_by_bluetooth");
		bluetoothPref.setOnPreferenceClickListener(this);
		emailPref = (PreferenceScreen) findPreference("send_apkshare_by_email");
		emailPref.setOnPreferenceClickListener(this);
		mmsPref = (PreferenceScreen) findPreference("send_apkshare_by_mms");
		mmsPref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Every change is rejected, so none of these entries stores a value.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		if (pref.getKey().equals("send_apkshare_by_bluetooth")) {
			b_2.a(this,
					"UMENG_EVENT_SEND_APKSHARE_BY_BLUETOOTH");
			DialogHelper.showCustomViewDialog(activity, R.layout.newpower_share_by_bluetooth_dialog, R.string.send_apkshare_by_bluetooth, R.string.share_by_bluetooth_btn, new ShareCompletionListener(this));
		} else if (pref.getKey().equals("send_apkshare_by_email")) {
			b_2.a(this,
					"UMENG_EVENT_SEND_APKSHARE_BY_EMAIL");
			ShareUtils.shareByEmail(activity);
		} else if (pref.getKey().equals("send_apkshare_by_mms")) {
			b_2.a(this,
					"UMENG_EVENT_SEND_APKSHARE_BY_MMS");
			ShareUtils.shareBySms(activity);
		}
		// Returning false lets the default click handling run after the share action starts.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

}
