/*
 * Maps a pick in the basic selection menu to a selection mode for ItemSelector.
 */
package com.obnero.apkmanager.actions;

import android.content.DialogInterface;

import com.obnero.apkmanager.ui.AppListAdapter;

class BasicSelectListener implements DialogInterface.OnClickListener {
	private final AppListAdapter adapter;

	BasicSelectListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String mode = null;
		// Indices follow the item order of showSelectMenu; any other index leaves mode null, which
		// selectItems treats as no change.
		switch (which) {
		case 0:
			mode = "all";
			break;
		case 1:
			mode = "relative";
			break;
		case 2:
			mode = "backuped";
			break;
		case 3:
			mode = "cancal";
			break;
		}
		ItemSelector.selectItems(adapter, mode);
	}
}
