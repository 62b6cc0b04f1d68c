/*
 * Maps a pick in the full selection menu to a selection mode for ItemSelector.
 */
package com.obnero.apkmanager.actions;

import android.content.DialogInterface;

import com.obnero.apkmanager.ui.AppListAdapter;

class FullSelectListener implements DialogInterface.OnClickListener {
	private final AppListAdapter adapter;

	FullSelectListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String mode = null;
		// Indices 0 to 6 follow the seven items of showSelectMenuFull in order; an index outside
		// them leaves mode null and the selection unchanged.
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
			mode = "backuped";
			break;
		case 4:
			mode = "repeated";
			break;
		case 5:
			mode = "highversion";
			break;
		case 6:
			mode = "cancal";
			break;
		}
		ItemSelector.selectItems(adapter, mode);
	}
}
