/*
 * Toggles an entry's chosen flag when its grid icon is tapped, and redraws the grid.
 */
package com.obnero.apkmanager.ui;

import android.view.View;

import com.obnero.apkmanager.R;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.parse.ToastUtils;

class GridItemClickListener implements View.OnClickListener{
	
	final AppGridAdapter adapter;
	
	private final AppInfo info;
	
	GridItemClickListener(AppGridAdapter adapter, final AppInfo ai) {
		this.adapter = adapter;
		this.info = ai;
	}

	@Override
	public void onClick(View view) {

		boolean selecting = !info.chosen;

		// Choosing stops at five: with 5 chosen, tapping an unchosen entry shows the hint toast,
		// while tapping a chosen one still clears it.
		if (selecting & (adapter.getCheckedCount() >= 5)) {
			ToastUtils.showMessageRes(adapter.context, R.string.suggest_max_send_count);
		} else {
			info.chosen = !info.chosen;
			adapter.notifyDataSetChanged();
		}
	}

}
