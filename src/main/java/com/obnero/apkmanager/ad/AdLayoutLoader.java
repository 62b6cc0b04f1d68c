/*
 * Declares an activity reference and grid sizing fields (item width and height, columns, rows,
 * spacing and padding) alongside load and layoutItems methods that take a LinearLayout container.
 */
package com.obnero.apkmanager.ad;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdLayoutLoader {
	private Activity activity;

	private int itemWidth;

	private int itemHeight;

	private int columns;

	private int rows;

	private int spacing;

	private int padding;

	public AdLayoutLoader(Activity activity) {

	}

	private void layoutItems(LinearLayout container) {

	}

	public void load(LinearLayout container) {

	}
}
