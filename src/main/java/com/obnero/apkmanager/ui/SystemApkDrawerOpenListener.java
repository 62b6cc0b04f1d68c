/*
 * On the system apps screen, opening the sliding drawer switches the arrow to the down icon and
 * sets the bottom margin to 150; closing the drawer restores 15.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class SystemApkDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	final SystemApkActivity activity;
	private final ImageView arrowView;

	SystemApkDrawerOpenListener(SystemApkActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	public void onDrawerOpened() {
		this.arrowView.setBackgroundResource(R.drawable.mune_bar_down_icon);
		activity.setBottomMargin(150);
	}

}
