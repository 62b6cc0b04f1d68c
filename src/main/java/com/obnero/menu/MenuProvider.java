/*
 * Supplies the items for the menu adapters and receives their selection and click callbacks.
 */
package com.obnero.menu;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public interface MenuProvider {
    public ArrayList<MenuItem> getItems(Context context);

    void onItemSelected(View view, MenuItem item);

    void onItemClicked(View view, MenuItem item);
}
