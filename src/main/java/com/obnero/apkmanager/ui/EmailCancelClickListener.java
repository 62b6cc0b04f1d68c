/*
 * Dialog button handler that, whatever button is pressed, hands the list adapter to
 * ItemSelector.selectItems with the mode string "cancal".
 */
package com.obnero.apkmanager.ui;

import android.content.DialogInterface;

import com.obnero.apkmanager.actions.ItemSelector;

class EmailCancelClickListener implements DialogInterface.OnClickListener{
	
	final EmailActivity activity;
	
	private final AppListAdapter adapter;
	
	EmailCancelClickListener(EmailActivity activity, final AppListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ItemSelector.selectItems(adapter, "cancal");
	}

}
