/*
 * Reports changes in the checked item count, optionally with a flag that lets the drawer open.
 */
package com.obnero.apkmanager.ui;

public interface ScrollCallback {
    void onCheckedCountChanged(boolean drawerCanMove, int checkedCounts);

    void onCheckedCountChanged(int checkedCounts);
}
