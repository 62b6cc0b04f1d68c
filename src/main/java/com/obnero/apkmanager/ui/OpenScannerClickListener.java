/*
 * Click handler on the Wi-Fi transfer screen that launches CaptureActivity from the zxing package
 * through the activity's context; the intent has no extras and the tapped view is ignored.
 */
package com.obnero.apkmanager.ui;

import android.content.Intent;
import android.view.View;

import com.obnero.zxing.activity.CaptureActivity;

class OpenScannerClickListener implements View.OnClickListener {
    final WifiTranferActivity activity;

    OpenScannerClickListener(WifiTranferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, CaptureActivity.class);
        activity.context.startActivity(intent);
    }
}
