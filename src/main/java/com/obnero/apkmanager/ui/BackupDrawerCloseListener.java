/*
 * When the backup screen's sliding drawer closes, the arrow switches to the up icon and the
 * content margin drops to 15, the value the open listener raises to 150.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class BackupDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final BackupActivity activity;

	private final ImageView arrowView;

	BackupDrawerCloseListener(BackupActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	public void onDrawerClosed() {
		arrowView.setBackgroundResource(R.drawable.mune_bar_up_icon);
		activity.setContentMargin(15);
	}

}
