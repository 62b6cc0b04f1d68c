/*
 * Click handler that flips one AppInfo's chosen flag and redraws the list; unlike
 * AppCheckChangeListener, it does not report a checked count to the adapter's listener.
 */
package com.obnero.apkmanager.ui;

import android.view.View;

import com.obnero.apkmanager.struct.AppInfo;

class ToggleAppCheckListener implements android.view.View.OnClickListener {

	final AppListAdapter adapter;
	private final AppInfo appInfo;

	ToggleAppCheckListener(AppListAdapter adapter, AppInfo appInfo) {
		this.adapter = adapter;
		this.appInfo = appInfo;
	}

	public void onClick(View v) {
		appInfo.chosen = !appInfo.chosen;
		adapter.notifyDataSetChanged();
	}

}
