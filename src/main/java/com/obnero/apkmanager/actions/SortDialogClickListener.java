/*
 * Handles a pick in the sort dialog. It closes the dialog, re-sorts the adapter's list by the
 * picked position, and saves that position under viewKey in the default shared preferences.
 */
package com.obnero.apkmanager.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.obnero.apkmanager.ui.AppListAdapter;

class SortDialogClickListener implements DialogInterface.OnClickListener {

	private final AppListAdapter appListAdapter;
	private final Context context;
	private final String viewKey;

	SortDialogClickListener(AppListAdapter appListAdapter, Context context, String viewKey) {
		this.appListAdapter = appListAdapter;
		this.context = context;
		this.viewKey = viewKey;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SortUtils.sortApps(appListAdapter, which);
		// The same int drives the switch in SortUtils.sortApps. commit writes synchronously on the
		// calling thread.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(viewKey, which).commit();
	}

}
