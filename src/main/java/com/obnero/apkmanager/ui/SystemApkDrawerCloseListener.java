/*
 * On the system apps screen, closing the sliding drawer switches the arrow to the up icon and sets
 * the bottom margin to 15, against 150 while the drawer is open.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class SystemApkDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final SystemApkActivity activity;
	private final ImageView arrowView;

	SystemApkDrawerCloseListener(SystemApkActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	public void onDrawerClosed() {
		this.arrowView.setBackgroundResource(R.drawable.mune_bar_up_icon);
		activity.setBottomMargin(15);
	}

}
