/*
 * Passes a grid checkbox's new state and the adapter's chosen count to the listener, then redraws
 * through notifyDataSetChanged, which reports the count again; the chosen flags themselves stay
 * unchanged.
 */
package com.obnero.apkmanager.ui;

import android.widget.CompoundButton;

class GridCheckChangeListener implements CompoundButton.OnCheckedChangeListener{
	
	final AppGridAdapter adapter;
	
	GridCheckChangeListener(AppGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (adapter.listener != null) {
			adapter.listener.onCheckedCountChanged(isChecked, adapter.getCheckedCount());
		}
		
		adapter.notifyDataSetChanged();		
	}

}
