/*
 * A GridView subclass that adds only a constructor.
 */
package com.obnero.apkmanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the Wi-Fi screen.
 */
public class HeaderGridView extends GridView {

	/**
	 * This two-argument constructor is the one layout inflation calls, so the view can be declared
	 * in XML.
	 */
	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
