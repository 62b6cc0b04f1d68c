/*
 * When the sliding drawer opens, switches the arrow to the down icon and raises the content's
 * bottom margin to 150, against 15 once it closes.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class SdcardApkDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener{
	
	final SdcardApkActivity activity;
	
	private final ImageView arrowView;
	
	SdcardApkDrawerOpenListener(SdcardApkActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	@Override
	public void onDrawerOpened() {
		
		arrowView.setBackgroundResource(R.drawable.mune_bar_down_icon);
		activity.setContentBottomMargin(150);
		
	}

}
