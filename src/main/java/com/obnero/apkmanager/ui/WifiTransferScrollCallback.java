package com.obnero.apkmanager.ui;

/**
 * Checked count callback for the Wi-Fi transfer screen; the count is handed on to
 * applyMenuSelection.
 */
class WifiTransferScrollCallback implements ScrollCallback {

    final WifiTranferActivity activity;

    WifiTransferScrollCallback(WifiTranferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedCountChanged(boolean checked, int checkedCount) {
        // The drawer opens only if the drawer exists, a row was just checked and the drawer is
        // shut.
        if (activity.drawer != null && checked && !activity.drawer.isOpened()) {
            activity.drawer.animateOpen();
        }
        activity.applyMenuSelection(checkedCount);
    }

    @Override
    public void onCheckedCountChanged(int checkedCount) {
        activity.applyMenuSelection(checkedCount);
    }

}
