/*
 * Handles the sliding drawer's open event for DataApkActivity. DrawerCloseListener reverses it.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

/**
 * Flips the arrow icon and widens the bottom margin when the drawer opens.
 */
class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	final DataApkActivity activity;
	private final ImageView arrowView;

	DrawerOpenListener(DataApkActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	public void onDrawerOpened() {
		this.arrowView.setBackgroundResource(R.drawable.mune_bar_down_icon);
		// 150 pairs with the 15 set on close. The activity decides how the value is applied.
		activity.setBottomMargin(150);
	}
}
