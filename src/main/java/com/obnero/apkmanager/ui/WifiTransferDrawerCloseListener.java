/*
 * Closing the Wi-Fi transfer screen's sliding drawer switches the arrow to the up icon and sets
 * the bottom margin back to 15, the value the open listener raises to 150.
 */
package com.obnero.apkmanager.ui;

import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.obnero.apkmanager.R;

class WifiTransferDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

    final WifiTranferActivity activity;
    private final ImageView arrowView;

    WifiTransferDrawerCloseListener(WifiTranferActivity activity, ImageView arrowView) {
        this.activity = activity;
        this.arrowView = arrowView;
    }

    @Override
    public void onDrawerClosed() {
        this.arrowView.setBackgroundResource(R.drawable.mune_bar_up_icon);
        activity.setBottomMargin(15);
    }

}
