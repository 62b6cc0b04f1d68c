/*
 * When the Wi-Fi transfer load task finishes, the result is ignored, the list is refreshed and
 * then the loading view is hidden.
 */
package com.obnero.apkmanager.ui;

import android.view.View;

import com.obnero.apkmanager.task.TaskCallback;

class WifiTransferDataListener implements TaskCallback {

    final WifiTranferActivity activity;

    WifiTransferDataListener(WifiTranferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object result) {
        activity.refreshList();
        activity.loadingView.setVisibility(View.GONE);
    }

}
