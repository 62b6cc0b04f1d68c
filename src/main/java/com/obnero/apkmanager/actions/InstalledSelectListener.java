/*
 * Maps a pick in the installed-apps selection menu to a selection mode for ItemSelector.
 */
package com.obnero.apkmanager.actions;

import android.content.DialogInterface;

import com.obnero.apkmanager.ui.AppListAdapter;

class InstalledSelectListener implements DialogInterface.OnClickListener {
	private final AppListAdapter adapter;

	InstalledSelectListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String mode = null;
		// Indices 0 to 4 follow the five items of showSelectMenuWithInstalled in order; other
		// indices leave mode null and the selection unchanged.
		switch (which) {
		case 0:
			mode = "all";
			break;
		case 1:
			mode = "relative";
			break;
		case 2:
			mode = "installed";
			break;
		case 3:
			mode = "highversion";
			break;
		case 4:
			mode = "cancal";
			break;
		}
		ItemSelector.selectItems(adapter, mode);
	}
}
