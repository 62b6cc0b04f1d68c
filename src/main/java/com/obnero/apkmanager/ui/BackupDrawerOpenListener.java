/*
 * When the backup screen's sliding drawer opens, the arrow switches to the down icon and the
 * content margin grows to 150; the matching close listener sets it back to 15.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class BackupDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	final BackupActivity activity;

	private final ImageView arrowView;

	BackupDrawerOpenListener(BackupActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	public void onDrawerOpened() {
		arrowView.setBackgroundResource(R.drawable.mune_bar_down_icon);
		activity.setContentMargin(150);
	}

}
