/*
 * A plain menu entry record with public fields, set by whoever builds the menu.
 */
package com.obnero.menu;

import android.content.Intent;

public class MenuItem {
    public String title = null;
    public int iconRes;
    public Intent intent;
    /**
     * -1 means no string resource, and adapters then fall back to title.
     */
    public int titleRes = -1;
    public int count = 0;
    public boolean showCount = false;

    public int order;

}
