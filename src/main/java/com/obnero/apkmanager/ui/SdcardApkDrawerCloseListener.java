/*
 * When the sliding drawer closes, switches the arrow to the up icon and sets the content's bottom
 * margin to 15, against 150 while the drawer is open.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class SdcardApkDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener{
	
	final SdcardApkActivity activity;
	
	private final ImageView arrowView;
	
	SdcardApkDrawerCloseListener(SdcardApkActivity activity, ImageView arrowView) {
		this.activity = activity;
		this.arrowView = arrowView;
	}

	 @Override
	 public void onDrawerClosed() {	 
		 arrowView.setBackgroundResource(R.drawable.mune_bar_up_icon);
		 activity.setContentBottomMargin(15);
	}

}
