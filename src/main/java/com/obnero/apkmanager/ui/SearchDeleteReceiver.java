/*
 * On a delete broadcast, removes the first search result whose appPath equals the path extra, then
 * redraws the search list. Nothing happens when the extra is missing or no results exist yet.
 */
package com.obnero.apkmanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnero.apkmanager.struct.AppInfo;

class SearchDeleteReceiver extends BroadcastReceiver {

	final SearchActivity activity;

	SearchDeleteReceiver(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String deletePath = intent.getStringExtra("singleApkDeletePath");
		if (deletePath != null && null != activity.results) {
			for (int i = 0; i < activity.results.size(); i++) {
				AppInfo appInfo = activity.results.get(i);
				if (appInfo.appPath.equals(deletePath)) {
					activity.results.remove(i);
					break;
				}
			}
			activity.adapter.notifyDataSetChanged();
		}
	}

}
