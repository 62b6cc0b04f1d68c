/*
 * Maps a clicked tab view to its index by matching its id against tabIds, and selects that tab
 * only when it differs from the current one.
 */
package com.obnero.apkmanager;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final MainActivity activity;

	TabClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A view whose id matches none of tabIds falls back to tab 0.
		int tag = 0;
		for (int i = 0; i < activity.tabCount; i++) {
			if (id == activity.tabIds[i])
				tag = i;
		}
		if (tag != activity.tabHost.getCurrentTab()) {
			activity.selectTab(tag);
		}
	}
}
