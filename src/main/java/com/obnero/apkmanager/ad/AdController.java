/*
 * Holds the activity it was created with and offers show, load, refresh and release calls that
 * each take, apart from show, the ad container layout.
 */
package com.obnero.apkmanager.ad;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdController {
	public final Activity activity;

	public AdController(Activity activity) {
		this.activity = activity;
	}

	public void show() {

	}

	public void load(LinearLayout container) {

	}

	public void refresh(LinearLayout container) {

	}

	public void release(LinearLayout container) {

	}

}
