package com.obnero.apkmanager.ui;

/**
 * Callback for changes in how many rows are checked.
 */
public interface ScrollCallback {
    /**
     * drawerCanMove tells implementations whether they may open the drawer.
     */
    void onScrollChanged(boolean drawerCanMove, int checkedCounts);

    void onScrollChanged(int checkedCounts);
}
