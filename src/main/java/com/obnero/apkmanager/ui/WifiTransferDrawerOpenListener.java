/*
 * Opening the Wi-Fi transfer screen's sliding drawer switches the arrow to the down icon and sets
 * the bottom margin to 150; the close listener returns it to 15.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class WifiTransferDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

    final WifiTranferActivity activity;
    private final ImageView arrowView;

    WifiTransferDrawerOpenListener(WifiTranferActivity activity, ImageView arrowView) {
        this.activity = activity;
        this.arrowView = arrowView;
    }

    @Override
    public void onDrawerOpened() {
        this.arrowView.setBackgroundResource(R.drawable.mune_bar_down_icon);
        activity.setBottomMargin(150);
    }

}
