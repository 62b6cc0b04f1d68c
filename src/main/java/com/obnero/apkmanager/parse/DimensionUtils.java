/*
 * Converts density-independent sizes to pixels.
 */
package com.obnero.apkmanager.parse;

import android.content.Context;

public class DimensionUtils {

	/** dp to pixels by the display's density, rounded to the nearest pixel. */
	public static int dipToPx(Context context, float dp) {
		// Example: 3 dp at density 1.5 is 4.5, and adding 0.5 before truncation gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
