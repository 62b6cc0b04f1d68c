package com.obnero.apkmanager.ui;

/**
 * Scroll callback for the Wi-Fi transfer screen; the int argument is handed on to
 * applyMenuSelection.
 */
class WifiTransferScrollCallback implements ScrollCallback {

    final WifiTranferActivity activity;

    WifiTransferScrollCallback(WifiTranferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(boolean checked, int position) {
        // The drawer opens only if the drawer exists, a row was just checked and the drawer is
        // shut.
        if (activity.drawer != null && checked && !activity.drawer.isOpened()) {
            activity.drawer.animateOpen();
        }
        activity.applyMenuSelection(position);
    }

    @Override
    public void onScrollChanged(int position) {
        activity.applyMenuSelection(position);
    }

}
