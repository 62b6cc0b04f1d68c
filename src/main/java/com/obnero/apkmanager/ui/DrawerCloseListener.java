/*
 * Handles the sliding drawer's close event for DataApkActivity and undoes what DrawerOpenListener
 * does on open.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

/**
 * Flips the arrow icon and narrows the bottom margin when the drawer closes.
 */
class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final DataApkActivity activity;
	private final ImageView arrowView;

	DrawerCloseListener(DataApkActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	public void onDrawerClosed() {
		this.arrowView.setBackgroundResource(R.drawable.mune_bar_up_icon);
		// 15 pairs with the 150 set on open. The activity decides how the value is applied.
		activity.setBottomMargin(15);
	}
}
